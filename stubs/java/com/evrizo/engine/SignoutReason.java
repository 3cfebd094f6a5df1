// Stand-in for the engine's sign-out reasons (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * The SDK maps them by swig value onto EngineListener.SigningOutReason, which lists the same
 * constants.
 */
public enum SignoutReason {
  SignoutReasonUserRequested,
  SignoutReasonPasswordExpired,
  SignoutReasonUserDisabled;

  public final int swigValue() {
    return ordinal();
  }
}
