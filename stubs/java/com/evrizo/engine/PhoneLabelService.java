// Stand-in for the engine's phone label service proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class PhoneLabelService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PhoneLabelService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabelService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
