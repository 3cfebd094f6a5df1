// Stand-in for the engine's diversion mapping service proxy (native SIP/VoIP engine, not part of
// the sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class DiversionMappingService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DiversionMappingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMappingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
