// Stand-in for the engine's phone label service proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java uses: the wrapper over the engine's handle.
 */
public class PhoneLabelService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PhoneLabelService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
}
