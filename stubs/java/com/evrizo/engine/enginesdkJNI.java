// Stand-in for the engine's JNI bridge (the native SIP/VoIP library is not part of the sources).
package com.evrizo.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SWIG proxies of this package call these static methods with long handles; here a handle is a
 * key into an in-memory table of plain Java objects, so the proxies work unchanged. The engine
 * itself (sign-in, calls) is EngineCore. Director classes (listeners, Executor, Runnable) get a
 * record whose peer is the Java object; the "native" base callbacks do nothing.
 */
public class enginesdkJNI {

  private static final Map<Long, Object> handles = new HashMap<>();
  private static long nextHandle = 1;

  static synchronized long newHandle(Object object) {
    long handle = nextHandle++;
    handles.put(handle, object);
    return handle;
  }

  @SuppressWarnings("unchecked")
  static synchronized <T> T get(long handle) {
    return (T) handles.get(handle);
  }

  private static synchronized void free(long handle) {
    Object object = handles.remove(handle);
    // An owning vector takes its elements with it.
    if (object instanceof Vec) {
      for (Object item : ((Vec) object).items) {
        if (item instanceof Long) handles.remove(item);
      }
    }
  }

  /** A director record: the Java object native code calls back into. */
  static final class Director {
    Object peer;
    java.lang.Runnable action;
  }

  /** A native vector. Elements are Strings, or handles of element records. */
  static final class Vec {
    final ArrayList<Object> items = new ArrayList<>();
  }

  static final class PhoneNumberRecord {
    String abbreviatedNumber;
    String phoneNumber;
    boolean preferredNumber;
    String type;

    PhoneNumberRecord copy() {
      PhoneNumberRecord copy = new PhoneNumberRecord();
      copy.abbreviatedNumber = abbreviatedNumber;
      copy.phoneNumber = phoneNumber;
      copy.preferredNumber = preferredNumber;
      copy.type = type;
      return copy;
    }
  }

  static final class DiversionServiceRecord {
    String phoneNumber = "";
    RequestStatus queryStatus = RequestStatus.IDLE;
    RequestStatus setStatus = RequestStatus.IDLE;
    final List<DiversionServiceListener> listeners = new ArrayList<>();
  }

  static final class ActivationInfoRecord {
    final String userName;
    final String domain;
    final String ticket;
    final String serverAddress;

    ActivationInfoRecord(String userName, String domain, String ticket, String serverAddress) {
      this.userName = userName;
      this.domain = domain;
      this.ticket = ticket;
      this.serverAddress = serverAddress;
    }
  }

  static final class PhoneLabelsResultRecord {
    int resultCode;
    final List<String[]> values = new ArrayList<>();
  }

  /** Copies an element record so a vector never shares it with the caller. */
  private static Object copyElement(Object element) {
    if (element instanceof String[]) return ((String[]) element).clone();
    if (element instanceof PhoneNumberRecord) return ((PhoneNumberRecord) element).copy();
    return element;
  }

  /**
   * A zero handle, which a proxy's getCPtr gives for null, yields a new handle mapped to null
   * here. SWIG's generated JNI code instead throws a NullPointerException when null is passed for
   * a reference parameter.
   */
  private static long copyOf(long elementHandle) {
    Object element = get(elementHandle);
    return newHandle(element == null ? null : copyElement(element));
  }

  private static Vec vec(long handle) {
    return get(handle);
  }

  private static long newVec(int count, Object value) {
    Vec vec = new Vec();
    for (int i = 0; i < count; i++) vec.items.add(value);
    return newHandle(vec);
  }

  private static long newVecOfHandles(int count, long elementHandle) {
    Vec vec = new Vec();
    for (int i = 0; i < count; i++) vec.items.add(copyOf(elementHandle));
    return newHandle(vec);
  }

  private static long copyVec(long otherHandle) {
    Vec copy = new Vec();
    for (Object item : vec(otherHandle).items) {
      copy.items.add(item instanceof Long ? copyOf((Long) item) : item);
    }
    return newHandle(copy);
  }

  private static void removeRange(long handle, int fromIndex, int toIndex) {
    List<Object> range = vec(handle).items.subList(fromIndex, toIndex);
    for (Object item : range) {
      if (item instanceof Long) free((Long) item);
    }
    range.clear();
  }

  private static void clearVec(long handle) {
    removeRange(handle, 0, vec(handle).items.size());
  }

  // Engine

  public static long Engine_getInstance() {
    return EngineCore.get().handle;
  }

  public static void Engine_setExecutor(long executorPtr, Executor executor) {
    EngineCore.get().executor = executor;
  }

  public static void Engine_setAndroidContext(long xenv, long context, long assets) {
  }

  public static void Engine_forceResume(long enginePtr, Engine engine) {
    EngineCore.get().forceResume();
  }

  public static long Engine_getCallService(long enginePtr, Engine engine) {
    return EngineCore.get().callServiceHandle;
  }

  public static long Engine_getConferenceService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("ConferenceService");
  }

  public static long Engine_getConfiguration(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("Configuration");
  }

  public static long Engine_getContactListService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("ContactListService");
  }

  public static long Engine_getDeviceActivationService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("DeviceActivationService");
  }

  public static long Engine_getDiversionMappingService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("DiversionMappingService");
  }

  public static long Engine_getDiversionService(long enginePtr, Engine engine) {
    return EngineCore.get().diversionServiceHandle;
  }

  public static long Engine_getKeepAliveService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("KeepAliveService");
  }

  public static long Engine_getNetworkService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("NetworkService");
  }

  public static long Engine_getPersonalContactService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("PersonalContactService");
  }

  public static long Engine_getPhoneLabelService(long enginePtr, Engine engine) {
    return EngineCore.get().serviceHandle("PhoneLabelService");
  }

  public static long Engine_getVersion(long enginePtr, Engine engine) {
    return EngineCore.get().versionHandle;
  }

  public static boolean Engine_isLoggedIn(long enginePtr, Engine engine) {
    return EngineCore.get().loggedIn;
  }

  public static boolean Engine_isStarted(long enginePtr, Engine engine) {
    return EngineCore.get().started;
  }

  public static void Engine_login(long enginePtr, Engine engine, long infoPtr, DeviceActivationInfo info) {
    EngineCore.get().login(infoPtr == 0 ? null : (ActivationInfoRecord) get(infoPtr));
  }

  public static void Engine_logout(long enginePtr, Engine engine) {
    EngineCore.get().logout(SignoutReason.SignoutReasonUserRequested);
  }

  public static void Engine_resumeLogging(long enginePtr, Engine engine) {
    EngineCore.get().loggingSuspended = false;
  }

  public static void Engine_suspendLogging(long enginePtr, Engine engine) {
    EngineCore.get().loggingSuspended = true;
  }

  public static void Engine_setApiAccessStrategy(long enginePtr, Engine engine, long strategyPtr, ApiAccessStrategy strategy) {
    EngineCore.get().apiAccessStrategy = strategy;
  }

  public static void Engine_setEngineListener(long enginePtr, Engine engine, long listenerPtr, EngineListener listener) {
    EngineCore.get().engineListener = listener;
  }

  public static void Engine_setLoggerListener(long enginePtr, Engine engine, long listenerPtr, LoggerListener listener) {
    EngineCore.get().loggerListener = listener;
  }

  public static void Engine_setPathStrategy(long enginePtr, Engine engine, long strategyPtr, PathStrategy strategy) {
    EngineCore.get().pathStrategy = strategy;
  }

  public static void Engine_setPersistenceStrategy(long enginePtr, Engine engine, long strategyPtr, PersistenceStrategy strategy) {
    EngineCore.get().persistenceStrategy = strategy;
  }

  public static void Engine_start(long enginePtr, Engine engine) {
    EngineCore.get().start();
  }

  public static void Engine_stop(long enginePtr, Engine engine) {
    EngineCore.get().stop();
  }

  // CallService

  public static Call CallService_placeCall__SWIG_0(long servicePtr, CallService service, String destination) {
    return EngineCore.get().placeCall(destination);
  }

  public static Call CallService_placeCall__SWIG_1(long servicePtr, CallService service, String destination, int stream) {
    return EngineCore.get().placeCall(destination);
  }

  public static boolean CallService_isPlaceCallAllowed(long servicePtr, CallService service) {
    return EngineCore.get().loggedIn;
  }

  public static void CallService_reportPendingIncomingCall(long servicePtr, CallService service, String uniqueId, String remotePartyId,
      String remotePartyDisplayName, String remotePartyDisplayNumber, String callIdsFromServer, int presentationType) {
    EngineCore.get().reportPendingIncomingCall(uniqueId, remotePartyId, remotePartyDisplayName, remotePartyDisplayNumber, callIdsFromServer);
  }

  public static void CallService_setCallLifecycleListener(long servicePtr, CallService service, CallLifecycleListener listener) {
    EngineCore.get().callLifecycleListener = listener;
  }

  public static void CallService_setCallStateListener(long servicePtr, CallService service, CallStateListener listener) {
    EngineCore.get().callStateListener = listener;
  }

  public static void CallService_setCallControlListener(long servicePtr, CallService service, CallControlListener listener) {
    EngineCore.get().callControlListener = listener;
  }

  public static void CallService_setCallConferenceListener(long servicePtr, CallService service, CallConferenceListener listener) {
    EngineCore.get().callConferenceListener = listener;
  }

  public static void CallService_setCallDtmfToneListener(long servicePtr, CallService service, CallDtmfToneListener listener) {
    EngineCore.get().callDtmfToneListener = listener;
  }

  // DeviceActivationInfo

  public static long new_DeviceActivationInfo(String userName, String domain, String ticket, String serverAddress) {
    return newHandle(new ActivationInfoRecord(userName, domain, ticket, serverAddress));
  }

  public static void delete_DeviceActivationInfo(long handle) {
    free(handle);
  }

  // Directors: the Java object is stored as the record's peer. The base callbacks are the native
  // defaults and do nothing.

  private static long newDirector() {
    return newHandle(new Director());
  }

  /**
   * The memOwn and weakGlobal flags are ignored, so the peer is always held by a strong reference.
   * SWIG's generated director connect instead keeps a weak global reference to the Java object
   * when weakGlobal is true.
   */
  private static void connect(Object self, long handle) {
    Director director = get(handle);
    director.peer = self;
  }

  public static long new_EngineListener() {
    return newDirector();
  }

  public static void EngineListener_director_connect(EngineListener self, long handle, boolean memOwn, boolean weakGlobal) {
    connect(self, handle);
  }

  /**
   * Ownership changes are ignored in this stub. In SWIG, change_ownership switches the director's
   * reference to its Java object between weak and strong.
   */
  public static void EngineListener_change_ownership(EngineListener self, long handle, boolean takeOwnership) {
  }

  public static void delete_EngineListener(long handle) {
    free(handle);
  }

  public static void EngineListener_onSignedIn(long handle, EngineListener self) {
  }

  public static void EngineListener_onSignedInSwigExplicitEngineListener(long handle, EngineListener self) {
  }

  public static void EngineListener_onSignedOut(long handle, EngineListener self, int reason) {
  }

  public static void EngineListener_onSignedOutSwigExplicitEngineListener(long handle, EngineListener self, int reason) {
  }

  public static void EngineListener_onSigningIn(long handle, EngineListener self) {
  }

  public static void EngineListener_onSigningInSwigExplicitEngineListener(long handle, EngineListener self) {
  }

  public static void EngineListener_onSigningInFailed(long handle, EngineListener self, int failure) {
  }

  public static void EngineListener_onSigningInFailedSwigExplicitEngineListener(long handle, EngineListener self, int failure) {
  }

  public static void EngineListener_onSigningOut(long handle, EngineListener self, int reason) {
  }

  public static void EngineListener_onSigningOutSwigExplicitEngineListener(long handle, EngineListener self, int reason) {
  }

  public static long new_Executor() {
    return newDirector();
  }

  public static void Executor_director_connect(Executor self, long handle, boolean memOwn, boolean weakGlobal) {
    connect(self, handle);
  }

  public static void Executor_change_ownership(Executor self, long handle, boolean takeOwnership) {
  }

  public static void delete_Executor(long handle) {
    free(handle);
  }

  /** The default executor runs the task at once, on the calling thread. */
  public static String Executor_post(long handle, Executor self, long taskPtr, Runnable task) {
    task.run();
    return UUID.randomUUID().toString();
  }

  public static String Executor_postSwigExplicitExecutor(long handle, Executor self, long taskPtr, Runnable task) {
    return Executor_post(handle, self, taskPtr, task);
  }

  public static String Executor_postDelayed(long handle, Executor self, long taskPtr, Runnable task, int delayMs) {
    return Executor_post(handle, self, taskPtr, task);
  }

  public static String Executor_postDelayedSwigExplicitExecutor(long handle, Executor self, long taskPtr, Runnable task, int delayMs) {
    return Executor_post(handle, self, taskPtr, task);
  }

  public static void Executor_cancel(long handle, Executor self, String taskId) {
  }

  public static void Executor_cancelSwigExplicitExecutor(long handle, Executor self, String taskId) {
  }

  public static long new_Runnable() {
    return newDirector();
  }

  public static void Runnable_director_connect(Runnable self, long handle, boolean memOwn, boolean weakGlobal) {
    connect(self, handle);
  }

  public static void Runnable_change_ownership(Runnable self, long handle, boolean takeOwnership) {
  }

  public static void delete_Runnable(long handle) {
    free(handle);
  }

  /** Runs the engine work attached to a task that EngineCore handed to the executor. */
  public static void Runnable_run(long handle, Runnable self) {
    Director director = get(handle);
    if (director != null && director.action != null) {
      director.action.run();
    }
  }

  static void setRunnableAction(Runnable task, java.lang.Runnable action) {
    Director director = get(Runnable.getCPtr(task));
    director.action = action;
  }

  public static long new_DiversionServiceListener() {
    return newDirector();
  }

  public static void DiversionServiceListener_director_connect(DiversionServiceListener self, long handle, boolean memOwn, boolean weakGlobal) {
    connect(self, handle);
  }

  public static void DiversionServiceListener_change_ownership(DiversionServiceListener self, long handle, boolean takeOwnership) {
  }

  public static void delete_DiversionServiceListener(long handle) {
    free(handle);
  }

  public static void DiversionServiceListener_OnDiversionStatusChanged(long handle, DiversionServiceListener self, String diversionPhoneNumber) {
  }

  public static void DiversionServiceListener_OnGetRequestStatusChanged(long handle, DiversionServiceListener self, int status, long resultPtr, OperationResult result) {
  }

  public static void DiversionServiceListener_OnSetRequestStatusChanged(long handle, DiversionServiceListener self, int status, long resultPtr, OperationResult result) {
  }

  public static long new_PhoneLabelsAsyncResultListener() {
    return newDirector();
  }

  public static void PhoneLabelsAsyncResultListener_director_connect(PhoneLabelsAsyncResultListener self, long handle, boolean memOwn, boolean weakGlobal) {
    connect(self, handle);
  }

  public static void PhoneLabelsAsyncResultListener_change_ownership(PhoneLabelsAsyncResultListener self, long handle, boolean takeOwnership) {
  }

  public static void delete_PhoneLabelsAsyncResultListener(long handle) {
    free(handle);
  }

  public static void PhoneLabelsAsyncResultListener_onFailure(long handle, PhoneLabelsAsyncResultListener self, long resultPtr, PhoneLabelsAsyncResult result) {
  }

  public static void PhoneLabelsAsyncResultListener_onFailureSwigExplicitPhoneLabelsAsyncResultListener(long handle, PhoneLabelsAsyncResultListener self, long resultPtr, PhoneLabelsAsyncResult result) {
  }

  public static void PhoneLabelsAsyncResultListener_onSuccess(long handle, PhoneLabelsAsyncResultListener self, long resultPtr, PhoneLabelsAsyncResult result) {
  }

  public static void PhoneLabelsAsyncResultListener_onSuccessSwigExplicitPhoneLabelsAsyncResultListener(long handle, PhoneLabelsAsyncResultListener self, long resultPtr, PhoneLabelsAsyncResult result) {
  }

  public static void PhoneLabelsAsyncResultListener_onTimeout(long handle, PhoneLabelsAsyncResultListener self, long resultPtr, PhoneLabelsAsyncResult result) {
  }

  public static void PhoneLabelsAsyncResultListener_onTimeoutSwigExplicitPhoneLabelsAsyncResultListener(long handle, PhoneLabelsAsyncResultListener self, long resultPtr, PhoneLabelsAsyncResult result) {
  }

  // PhoneLabelsAsyncResult

  public static void delete_PhoneLabelsAsyncResult(long handle) {
    free(handle);
  }

  public static int PhoneLabelsAsyncResult_getResultCode(long handle, PhoneLabelsAsyncResult self) {
    PhoneLabelsResultRecord record = get(handle);
    return record.resultCode;
  }

  /** Returns a new vector holding copies of the labels. */
  public static long PhoneLabelsAsyncResult_getValue(long handle, PhoneLabelsAsyncResult self) {
    PhoneLabelsResultRecord record = get(handle);
    Vec vec = new Vec();
    for (String[] pair : record.values) vec.items.add(newHandle(pair.clone()));
    return newHandle(vec);
  }

  // DiversionService

  public static void delete_DiversionService(long handle) {
    free(handle);
  }

  public static void DiversionService_AddDiversionServiceListener(long handle, DiversionService self, long listenerPtr, DiversionServiceListener listener) {
    DiversionServiceRecord record = get(handle);
    if (listener != null && !record.listeners.contains(listener)) record.listeners.add(listener);
  }

  public static void DiversionService_RemoveDiversionServiceListener(long handle, DiversionService self, long listenerPtr, DiversionServiceListener listener) {
    DiversionServiceRecord record = get(handle);
    record.listeners.remove(listener);
  }

  public static String DiversionService_GetDiversionPhoneNumber(long handle, DiversionService self) {
    DiversionServiceRecord record = get(handle);
    return record.phoneNumber;
  }

  public static int DiversionService_GetQueryDiversionRequestStatus(long handle, DiversionService self) {
    DiversionServiceRecord record = get(handle);
    return record.queryStatus.swigValue();
  }

  public static int DiversionService_GetSetDiversionRequestStatus(long handle, DiversionService self) {
    DiversionServiceRecord record = get(handle);
    return record.setStatus.swigValue();
  }

  /** The stored number is the answer; the query runs through IN_PROGRESS to DONE at once. */
  public static void DiversionService_QueryDiversionPhoneNumber(long handle, DiversionService self, String accountId,
      String currentNumberFilter, String callHistoryNumberFilter, String personalContactNumberFilter) {
    DiversionServiceRecord record = get(handle);
    record.queryStatus = RequestStatus.IN_PROGRESS;
    for (DiversionServiceListener listener : new ArrayList<>(record.listeners)) listener.OnGetRequestStatusChanged(RequestStatus.IN_PROGRESS, null);
    record.queryStatus = RequestStatus.DONE;
    for (DiversionServiceListener listener : new ArrayList<>(record.listeners)) listener.OnGetRequestStatusChanged(RequestStatus.DONE, null);
  }

  public static void DiversionService_SetDiversionPhoneNumber__SWIG_0(long handle, DiversionService self, String accountId, String trunkId,
      String currentNumberFilter, String callHistoryNumberFilter, String personalContactNumberFilter, boolean startPinnedSurvey) {
    DiversionService_SetDiversionPhoneNumber__SWIG_1(handle, self, accountId, trunkId, currentNumberFilter, callHistoryNumberFilter, personalContactNumberFilter);
  }

  /** Stores the trunk's number as the new diversion number and reports the change. */
  public static void DiversionService_SetDiversionPhoneNumber__SWIG_1(long handle, DiversionService self, String accountId, String trunkId,
      String currentNumberFilter, String callHistoryNumberFilter, String personalContactNumberFilter) {
    DiversionServiceRecord record = get(handle);
    record.setStatus = RequestStatus.IN_PROGRESS;
    for (DiversionServiceListener listener : new ArrayList<>(record.listeners)) listener.OnSetRequestStatusChanged(RequestStatus.IN_PROGRESS, null);
    record.phoneNumber = trunkId == null ? "" : trunkId;
    record.setStatus = RequestStatus.DONE;
    for (DiversionServiceListener listener : new ArrayList<>(record.listeners)) {
      listener.OnSetRequestStatusChanged(RequestStatus.DONE, null);
      listener.OnDiversionStatusChanged(record.phoneNumber);
    }
  }

  // DocumentObject and Version

  public static long new_DocumentObject() {
    return newHandle(new Object());
  }

  public static void delete_DocumentObject(long handle) {
    free(handle);
  }

  public static void delete_Version(long handle) {
    free(handle);
  }

  public static String Version_GetApiVersion(long handle, Version self) {
    return EngineCore.API_VERSION;
  }

  public static String Version_GetCoreVersion(long handle, Version self) {
    return EngineCore.CORE_VERSION;
  }

  // StringPair

  public static long new_StringPair__SWIG_0() {
    return newHandle(new String[] {"", ""});
  }

  public static long new_StringPair__SWIG_1(String first, String second) {
    return newHandle(new String[] {first, second});
  }

  public static long new_StringPair__SWIG_2(long otherPtr, StringPair other) {
    return copyOf(otherPtr);
  }

  public static void delete_StringPair(long handle) {
    free(handle);
  }

  public static String StringPair_first_get(long handle, StringPair self) {
    String[] pair = get(handle);
    return pair[0];
  }

  public static String StringPair_second_get(long handle, StringPair self) {
    String[] pair = get(handle);
    return pair[1];
  }

  public static void StringPair_first_set(long handle, StringPair self, String value) {
    String[] pair = get(handle);
    pair[0] = value;
  }

  public static void StringPair_second_set(long handle, StringPair self, String value) {
    String[] pair = get(handle);
    pair[1] = value;
  }

  // PhoneNumber

  public static long new_PhoneNumber__SWIG_0() {
    return newHandle(new PhoneNumberRecord());
  }

  public static long new_PhoneNumber__SWIG_1(long otherPtr, PhoneNumber other) {
    return copyOf(otherPtr);
  }

  public static void delete_PhoneNumber(long handle) {
    free(handle);
  }

  public static boolean PhoneNumber_equals(long handle, PhoneNumber self, long rightPtr, PhoneNumber right) {
    PhoneNumberRecord left = get(handle);
    PhoneNumberRecord other = get(rightPtr);
    return other != null && java.util.Objects.equals(left.phoneNumber, other.phoneNumber)
        && java.util.Objects.equals(left.type, other.type);
  }

  public static String PhoneNumber_abbreviatedNumber_get(long handle, PhoneNumber self) {
    return ((PhoneNumberRecord) get(handle)).abbreviatedNumber;
  }

  public static void PhoneNumber_abbreviatedNumber_set(long handle, PhoneNumber self, String value) {
    ((PhoneNumberRecord) get(handle)).abbreviatedNumber = value;
  }

  public static String PhoneNumber_phoneNumber_get(long handle, PhoneNumber self) {
    return ((PhoneNumberRecord) get(handle)).phoneNumber;
  }

  public static void PhoneNumber_phoneNumber_set(long handle, PhoneNumber self, String value) {
    ((PhoneNumberRecord) get(handle)).phoneNumber = value;
  }

  public static boolean PhoneNumber_preferredNumber_get(long handle, PhoneNumber self) {
    return ((PhoneNumberRecord) get(handle)).preferredNumber;
  }

  public static void PhoneNumber_preferredNumber_set(long handle, PhoneNumber self, boolean value) {
    ((PhoneNumberRecord) get(handle)).preferredNumber = value;
  }

  public static String PhoneNumber_type_get(long handle, PhoneNumber self) {
    return ((PhoneNumberRecord) get(handle)).type;
  }

  public static void PhoneNumber_type_set(long handle, PhoneNumber self, String value) {
    ((PhoneNumberRecord) get(handle)).type = value;
  }

  // StringVector: the elements are the Strings themselves.

  public static long new_StringVector__SWIG_0() {
    return newHandle(new Vec());
  }

  public static long new_StringVector__SWIG_1(long otherPtr, StringVector other) {
    return copyVec(otherPtr);
  }

  public static long new_StringVector__SWIG_2(int count, String value) {
    return newVec(count, value);
  }

  public static void delete_StringVector(long handle) {
    free(handle);
  }

  /**
   * This reports the element count, as the other capacity methods below also do. SWIG's
   * std::vector wrapper instead returns std::vector::capacity, which can exceed the size after
   * reserve.
   */
  public static long StringVector_capacity(long handle, StringVector self) {
    return vec(handle).items.size();
  }

  public static void StringVector_reserve(long handle, StringVector self, long n) {
    vec(handle).items.ensureCapacity((int) n);
  }

  public static boolean StringVector_isEmpty(long handle, StringVector self) {
    return vec(handle).items.isEmpty();
  }

  public static void StringVector_clear(long handle, StringVector self) {
    vec(handle).items.clear();
  }

  public static int StringVector_doSize(long handle, StringVector self) {
    return vec(handle).items.size();
  }

  public static void StringVector_doAdd__SWIG_0(long handle, StringVector self, String value) {
    vec(handle).items.add(value);
  }

  public static void StringVector_doAdd__SWIG_1(long handle, StringVector self, int index, String value) {
    vec(handle).items.add(index, value);
  }

  public static String StringVector_doGet(long handle, StringVector self, int index) {
    return (String) vec(handle).items.get(index);
  }

  public static String StringVector_doRemove(long handle, StringVector self, int index) {
    return (String) vec(handle).items.remove(index);
  }

  public static void StringVector_doRemoveRange(long handle, StringVector self, int fromIndex, int toIndex) {
    vec(handle).items.subList(fromIndex, toIndex).clear();
  }

  public static String StringVector_doSet(long handle, StringVector self, int index, String value) {
    return (String) vec(handle).items.set(index, value);
  }

  // StringPairVector, PhoneNumbers and Diversions: the elements are handles of copied records.
  // doGet hands out the element's own handle (not owned by the caller); doRemove and doSet hand the
  // old element's handle over to the caller.

  public static long new_StringPairVector__SWIG_0() {
    return newHandle(new Vec());
  }

  public static long new_StringPairVector__SWIG_1(long otherPtr, StringPairVector other) {
    return copyVec(otherPtr);
  }

  public static long new_StringPairVector__SWIG_2(int count, long valuePtr, StringPair value) {
    return newVecOfHandles(count, valuePtr);
  }

  public static void delete_StringPairVector(long handle) {
    free(handle);
  }

  public static long StringPairVector_capacity(long handle, StringPairVector self) {
    return vec(handle).items.size();
  }

  public static void StringPairVector_reserve(long handle, StringPairVector self, long n) {
    vec(handle).items.ensureCapacity((int) n);
  }

  public static boolean StringPairVector_isEmpty(long handle, StringPairVector self) {
    return vec(handle).items.isEmpty();
  }

  public static void StringPairVector_clear(long handle, StringPairVector self) {
    clearVec(handle);
  }

  public static int StringPairVector_doSize(long handle, StringPairVector self) {
    return vec(handle).items.size();
  }

  public static void StringPairVector_doAdd__SWIG_0(long handle, StringPairVector self, long valuePtr, StringPair value) {
    vec(handle).items.add(copyOf(valuePtr));
  }

  public static void StringPairVector_doAdd__SWIG_1(long handle, StringPairVector self, int index, long valuePtr, StringPair value) {
    vec(handle).items.add(index, copyOf(valuePtr));
  }

  public static long StringPairVector_doGet(long handle, StringPairVector self, int index) {
    return (Long) vec(handle).items.get(index);
  }

  public static long StringPairVector_doRemove(long handle, StringPairVector self, int index) {
    return (Long) vec(handle).items.remove(index);
  }

  public static void StringPairVector_doRemoveRange(long handle, StringPairVector self, int fromIndex, int toIndex) {
    removeRange(handle, fromIndex, toIndex);
  }

  public static long StringPairVector_doSet(long handle, StringPairVector self, int index, long valuePtr, StringPair value) {
    return (Long) vec(handle).items.set(index, copyOf(valuePtr));
  }

  public static long new_PhoneNumbers__SWIG_0() {
    return newHandle(new Vec());
  }

  public static long new_PhoneNumbers__SWIG_1(long otherPtr, PhoneNumbers other) {
    return copyVec(otherPtr);
  }

  public static long new_PhoneNumbers__SWIG_2(int count, long valuePtr, PhoneNumber value) {
    return newVecOfHandles(count, valuePtr);
  }

  public static void delete_PhoneNumbers(long handle) {
    free(handle);
  }

  public static long PhoneNumbers_capacity(long handle, PhoneNumbers self) {
    return vec(handle).items.size();
  }

  public static void PhoneNumbers_reserve(long handle, PhoneNumbers self, long n) {
    vec(handle).items.ensureCapacity((int) n);
  }

  public static boolean PhoneNumbers_isEmpty(long handle, PhoneNumbers self) {
    return vec(handle).items.isEmpty();
  }

  public static void PhoneNumbers_clear(long handle, PhoneNumbers self) {
    clearVec(handle);
  }

  public static int PhoneNumbers_doSize(long handle, PhoneNumbers self) {
    return vec(handle).items.size();
  }

  public static void PhoneNumbers_doAdd__SWIG_0(long handle, PhoneNumbers self, long valuePtr, PhoneNumber value) {
    vec(handle).items.add(copyOf(valuePtr));
  }

  public static void PhoneNumbers_doAdd__SWIG_1(long handle, PhoneNumbers self, int index, long valuePtr, PhoneNumber value) {
    vec(handle).items.add(index, copyOf(valuePtr));
  }

  public static long PhoneNumbers_doGet(long handle, PhoneNumbers self, int index) {
    return (Long) vec(handle).items.get(index);
  }

  public static long PhoneNumbers_doRemove(long handle, PhoneNumbers self, int index) {
    return (Long) vec(handle).items.remove(index);
  }

  public static void PhoneNumbers_doRemoveRange(long handle, PhoneNumbers self, int fromIndex, int toIndex) {
    removeRange(handle, fromIndex, toIndex);
  }

  public static long PhoneNumbers_doSet(long handle, PhoneNumbers self, int index, long valuePtr, PhoneNumber value) {
    return (Long) vec(handle).items.set(index, copyOf(valuePtr));
  }

  public static long new_Diversions__SWIG_0() {
    return newHandle(new Vec());
  }

  public static long new_Diversions__SWIG_1(long otherPtr, Diversions other) {
    return copyVec(otherPtr);
  }

  public static long new_Diversions__SWIG_2(int count, long valuePtr, DiversionMapping value) {
    return newVecOfHandles(count, valuePtr);
  }

  public static void delete_Diversions(long handle) {
    free(handle);
  }

  public static long Diversions_capacity(long handle, Diversions self) {
    return vec(handle).items.size();
  }

  public static void Diversions_reserve(long handle, Diversions self, long n) {
    vec(handle).items.ensureCapacity((int) n);
  }

  public static boolean Diversions_isEmpty(long handle, Diversions self) {
    return vec(handle).items.isEmpty();
  }

  public static void Diversions_clear(long handle, Diversions self) {
    clearVec(handle);
  }

  public static int Diversions_doSize(long handle, Diversions self) {
    return vec(handle).items.size();
  }

  public static void Diversions_doAdd__SWIG_0(long handle, Diversions self, long valuePtr, DiversionMapping value) {
    vec(handle).items.add(copyOf(valuePtr));
  }

  public static void Diversions_doAdd__SWIG_1(long handle, Diversions self, int index, long valuePtr, DiversionMapping value) {
    vec(handle).items.add(index, copyOf(valuePtr));
  }

  public static long Diversions_doGet(long handle, Diversions self, int index) {
    return (Long) vec(handle).items.get(index);
  }

  public static long Diversions_doRemove(long handle, Diversions self, int index) {
    return (Long) vec(handle).items.remove(index);
  }

  public static void Diversions_doRemoveRange(long handle, Diversions self, int fromIndex, int toIndex) {
    removeRange(handle, fromIndex, toIndex);
  }

  public static long Diversions_doSet(long handle, Diversions self, int index, long valuePtr, DiversionMapping value) {
    return (Long) vec(handle).items.set(index, copyOf(valuePtr));
  }

}
