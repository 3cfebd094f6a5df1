// Stand-in for the engine's sign-in failures (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * The SDK maps them by swig value onto EngineListener.SigningInFailureCode, which lists the same
 * constants.
 */
public enum SigningInFailure {
  InvalidCredentials,
  PasswordExpired,
  UserDisabled;

  public final int swigValue() {
    return ordinal();
  }
}
