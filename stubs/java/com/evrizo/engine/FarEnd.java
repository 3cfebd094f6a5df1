// Stand-in for the far end of the engine's SIP registration (the SIP server and the callers
// behind it cannot be had here): what a caller does to the signed-in engine without a push.
package com.evrizo.engine;

/** A caller's side of the engine's registration. */
public final class FarEnd {
  private FarEnd() {
  }

  /** A caller invites the signed-in engine to a call, which starts ringing; ignored when signed out. */
  public static void call(String uniqueId, String remotePartyId, String remotePartyDisplayName,
      String remotePartyDisplayNumber) {
    EngineCore.get().receiveIncomingCall(uniqueId, remotePartyId, remotePartyDisplayName,
        remotePartyDisplayNumber);
  }
}
