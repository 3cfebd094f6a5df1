// Stand-in for the engine's transfer status (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * The SDK maps it by swig value onto CallStateListener.TransferStatus, which lists the same
 * constants.
 */
public enum TransferStatus {
  TransferStarted,
  TransferSucceeded,
  TransferFailed;

  public final int swigValue() {
    return ordinal();
  }
}
