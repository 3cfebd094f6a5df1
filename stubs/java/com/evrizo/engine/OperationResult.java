// Stand-in for the engine's operation result proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class OperationResult {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected OperationResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OperationResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
