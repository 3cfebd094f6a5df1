// Stand-in for the engine's diversion mapping proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class DiversionMapping {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DiversionMapping(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMapping obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
