// Stand-in for the engine's diversion mapping service proxy (native SIP/VoIP engine, not part of
// the sources).
package com.evrizo.engine;

/**
 * Only what Engine.java uses: the wrapper over the engine's handle.
 */
public class DiversionMappingService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DiversionMappingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
}
