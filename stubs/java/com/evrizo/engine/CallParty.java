// Stand-in for the engine's call party (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * One far end of a call or conference.
 */
public class CallParty {

  private final String participantId;
  private final String remotePartyId;
  private final String remotePartyDisplayName;
  private final String remotePartyDisplayNumber;

  CallParty(String participantId, String remotePartyId, String remotePartyDisplayName, String remotePartyDisplayNumber) {
    this.participantId = participantId;
    this.remotePartyId = remotePartyId;
    this.remotePartyDisplayName = remotePartyDisplayName;
    this.remotePartyDisplayNumber = remotePartyDisplayNumber;
  }

  public String getParticipantId() {
    return participantId;
  }

  public String getRemotePartyId() {
    return remotePartyId;
  }

  public String getRemotePartyDisplayName() {
    return remotePartyDisplayName;
  }

  public String getRemotePartyDisplayNumber() {
    return remotePartyDisplayNumber;
  }
}
