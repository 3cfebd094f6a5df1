/*
 * Entry point into the native engine: getInstance yields a wrapper from which callers set
 * strategies and listeners, start and stop the engine, log in and out, and obtain service
 * wrappers. Every getter returns a fresh non-owning wrapper, so deleting one never frees the
 * native service. The static setters act on the native library rather than on one instance. The
 * class has no finalize, and its delete never frees an owned native object.
 */
package com.evrizo.engine;

public class Engine {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Engine(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Engine obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Engine getInstance() {
    // Passes false for ownership, so each call builds a new wrapper whose delete only zeroes the
    // pointer.
    return new Engine(enginesdkJNI.Engine_getInstance(), false);
  }

  public static void setAndroidContext(Object obj) {
      // Delegates to the enginesdk helper, which takes the context as an untyped object.
      enginesdk.setAndroidContext(obj);
    
  }

  public static void setExecutor(Executor executor) {
    // Static; a null executor passes pointer 0.
    enginesdkJNI.Engine_setExecutor(Executor.getCPtr(executor), executor);
  }

  /**
   * For the non-owning wrappers from getInstance this only zeroes the pointer. If ownership were
   * set, the flag is cleared and the exception is thrown before the pointer is zeroed, so the
   * wrapper keeps its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");      }
      swigCPtr = 0;
    }
  }

  public void forceResume() {
    enginesdkJNI.Engine_forceResume(swigCPtr, this);
  }

  public CallService getCallService() {
    // Like the other service getters, this passes false, so the returned wrapper never frees the
    // native service.
    return new CallService(enginesdkJNI.Engine_getCallService(swigCPtr, this), false);
  }

  public ConferenceService getConferenceService() {
    return new ConferenceService(enginesdkJNI.Engine_getConferenceService(swigCPtr, this), false);
  }

  public Configuration getConfiguration() {
    return new Configuration(enginesdkJNI.Engine_getConfiguration(swigCPtr, this), false);
  }

  public ContactListService getContactListService() {
    return new ContactListService(enginesdkJNI.Engine_getContactListService(swigCPtr, this), false);
  }

  public DeviceActivationService getDeviceActivationService() {
    return new DeviceActivationService(enginesdkJNI.Engine_getDeviceActivationService(swigCPtr, this), false);
  }

  public DiversionMappingService getDiversionMappingService() {
    return new DiversionMappingService(enginesdkJNI.Engine_getDiversionMappingService(swigCPtr, this), false);
  }

  public DiversionService getDiversionService() {
    return new DiversionService(enginesdkJNI.Engine_getDiversionService(swigCPtr, this), false);
  }

  public KeepAliveService getKeepAliveService() {
    return new KeepAliveService(enginesdkJNI.Engine_getKeepAliveService(swigCPtr, this), false);
  }

  public NetworkService getNetworkService() {
    return new NetworkService(enginesdkJNI.Engine_getNetworkService(swigCPtr, this), false);
  }

  public PersonalContactService getPersonalContactService() {
    return new PersonalContactService(enginesdkJNI.Engine_getPersonalContactService(swigCPtr, this), false);
  }

  public PhoneLabelService getPhoneLabelService() {
    return new PhoneLabelService(enginesdkJNI.Engine_getPhoneLabelService(swigCPtr, this), false);
  }

  public Version getVersion() {
    return new Version(enginesdkJNI.Engine_getVersion(swigCPtr, this), false);
  }

  public boolean isLoggedIn() {
    return enginesdkJNI.Engine_isLoggedIn(swigCPtr, this);
  }

  public boolean isStarted() {
    return enginesdkJNI.Engine_isStarted(swigCPtr, this);
  }

  public void login(DeviceActivationInfo deviceActivationInfo) {
    enginesdkJNI.Engine_login(swigCPtr, this, DeviceActivationInfo.getCPtr(deviceActivationInfo), deviceActivationInfo);
  }

  public void logout() {
    enginesdkJNI.Engine_logout(swigCPtr, this);
  }

  public void resumeLogging() {
    enginesdkJNI.Engine_resumeLogging(swigCPtr, this);
  }

  public void setApiAccessStrategy(ApiAccessStrategy apiAccessStrategy) {
    enginesdkJNI.Engine_setApiAccessStrategy(swigCPtr, this, ApiAccessStrategy.getCPtr(apiAccessStrategy), apiAccessStrategy);
  }

  public void setEngineListener(EngineListener engineListener) {
    // A null listener passes pointer 0 to native code.
    enginesdkJNI.Engine_setEngineListener(swigCPtr, this, EngineListener.getCPtr(engineListener), engineListener);
  }

  public void setLoggerListener(LoggerListener loggerListener) {
    enginesdkJNI.Engine_setLoggerListener(swigCPtr, this, LoggerListener.getCPtr(loggerListener), loggerListener);
  }

  public void setPathStrategy(PathStrategy strategy) {
    enginesdkJNI.Engine_setPathStrategy(swigCPtr, this, PathStrategy.getCPtr(strategy), strategy);
  }

  public void setPersistenceStrategy(PersistenceStrategy persistenceStrategy) {
    enginesdkJNI.Engine_setPersistenceStrategy(swigCPtr, this, PersistenceStrategy.getCPtr(persistenceStrategy), persistenceStrategy);
  }

  public void start() {
    enginesdkJNI.Engine_start(swigCPtr, this);
  }

  public void stop() {
    enginesdkJNI.Engine_stop(swigCPtr, this);
  }

  public void suspendLogging() {
    enginesdkJNI.Engine_suspendLogging(swigCPtr, this);
  }

  /**
   * Overload taking three untyped handles, each reduced to a raw pointer, unlike the Object
   * overload above.
   */
  public static void setAndroidContext(SWIGTYPE_p_void xenv, SWIGTYPE_p_void context, SWIGTYPE_p_void assets) {
    enginesdkJNI.Engine_setAndroidContext(SWIGTYPE_p_void.getCPtr(xenv), SWIGTYPE_p_void.getCPtr(context), SWIGTYPE_p_void.getCPtr(assets));
  }

}
