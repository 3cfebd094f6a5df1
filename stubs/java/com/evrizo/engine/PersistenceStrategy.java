// Stand-in for the engine's persistence strategy proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class PersistenceStrategy {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PersistenceStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PersistenceStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
