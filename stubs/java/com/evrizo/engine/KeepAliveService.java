// Stand-in for the engine's keep-alive service proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java uses: the wrapper over the engine's handle.
 */
public class KeepAliveService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected KeepAliveService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
}
