// Stand-in for the engine's conference request kinds (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * The SDK maps them by swig value onto CallConferenceListener.CallConferenceRequest.
 */
public enum CallConferenceRequest {
  Add,
  Remove,
  Leave;

  public final int swigValue() {
    return ordinal();
  }
}
