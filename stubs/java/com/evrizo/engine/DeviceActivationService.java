// Stand-in for the engine's device activation service proxy (native SIP/VoIP engine, not part of
// the sources).
package com.evrizo.engine;

/**
 * Only what Engine.java uses: the wrapper over the engine's handle.
 */
public class DeviceActivationService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DeviceActivationService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
}
