// Stand-in for the engine's device activation service proxy (native SIP/VoIP engine, not part of
// the sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class DeviceActivationService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DeviceActivationService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
