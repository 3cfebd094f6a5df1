// Stand-in for the engine's API access strategy proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class ApiAccessStrategy {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ApiAccessStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ApiAccessStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
