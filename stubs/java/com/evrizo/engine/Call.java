// Stand-in for the engine's call object (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain in-memory call: its controls move it through the call states and EngineCore tells the
 * listeners. The audio states (OutboundRinging, InboundRinging, Started) are reported beside the
 * call's own state (Calling, Ringing, Connected), which they leave as it is.
 */
public class Call extends ICall {

  private final EngineCore core;
  private final String uniqueId;
  private final String callId;
  private final String ctiCallId;
  private final boolean incoming;
  private final long startTime = System.currentTimeMillis();
  private String remotePartyId;
  private String remotePartyDisplayName;
  private String remotePartyDisplayNumber;
  private CallState state = CallState.Idle;
  private long connectedAt;
  boolean pending;
  private boolean muted;
  private boolean recording;
  private boolean transferring;
  private boolean referred;
  private boolean conference;
  private final CallParties participants = new CallParties();

  Call(EngineCore core, String uniqueId, String callId, String ctiCallId, String remotePartyId,
      String remotePartyDisplayName, String remotePartyDisplayNumber, boolean incoming) {
    this.core = core;
    this.uniqueId = uniqueId;
    this.callId = callId;
    this.ctiCallId = ctiCallId;
    this.remotePartyId = remotePartyId;
    this.remotePartyDisplayName = remotePartyDisplayName;
    this.remotePartyDisplayNumber = remotePartyDisplayNumber;
    this.incoming = incoming;
  }

  void setState(CallState newState) {
    state = newState;
    core.notifyStateChanged(this, newState);
  }

  void connect() {
    connectedAt = System.currentTimeMillis();
    setState(CallState.Connected);
    core.notifyStateChanged(this, CallState.Started);
    core.notifyCapabilitiesChanged(this);
  }

  private boolean isEnded() {
    return state == CallState.Disconnecting || state == CallState.Disconnected || state == CallState.Declining
        || state == CallState.Declined || state == CallState.Failed || state == CallState.Terminated;
  }

  private boolean isRinging() {
    return incoming && (state == CallState.Ringing || state == CallState.Idle);
  }

  private boolean isUp() {
    return state == CallState.Connected || state == CallState.OnHold;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  public String getCallId() {
    return callId;
  }

  public String getCtiCallId() {
    return ctiCallId;
  }

  public CallState getCallState() {
    return state;
  }

  public long getStartTime() {
    return startTime;
  }

  /** Seconds since the call was answered; 0 before that. */
  public long getDuration() {
    return connectedAt == 0 ? 0 : (System.currentTimeMillis() - connectedAt) / 1000;
  }

  public CallFailure getLastCallFailure() {
    return CallFailure.NoFailure;
  }

  public String getLastCallFailureReason() {
    return "";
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

  public CallParties getParticipants() {
    return participants;
  }

  public boolean isIncoming() {
    return incoming;
  }

  public boolean isPending() {
    return pending;
  }

  public boolean isMuted() {
    return muted;
  }

  public boolean isRecording() {
    return recording;
  }

  public boolean isReferred() {
    return referred;
  }

  public boolean isTransferring() {
    return transferring;
  }

  public boolean isConference() {
    return conference;
  }

  public boolean canAnswer() {
    return isRinging();
  }

  public boolean canHangup() {
    return !isEnded();
  }

  public boolean canHold() {
    return state == CallState.Connected;
  }

  public boolean canResume() {
    return state == CallState.OnHold;
  }

  public boolean canSendDtmf() {
    return state == CallState.Connected;
  }

  public boolean canTransfer() {
    return isUp() && !conference;
  }

  public boolean canAdd() {
    return isUp();
  }

  public boolean canLeave() {
    return conference && isUp();
  }

  public boolean canRemove() {
    return conference && participants.size() > 0;
  }

  public boolean canRecord() {
    return state == CallState.Connected;
  }

  public void answer() {
    if (isRinging()) {
      pending = false;
      setState(CallState.Connecting);
      connect();
    }
  }

  public void decline() {
    if (isRinging()) {
      setState(CallState.Declining);
      setState(CallState.Declined);
      core.terminate(this);
    }
  }

  public void hangup() {
    if (!isEnded()) {
      setState(CallState.Disconnecting);
      setState(CallState.Disconnected);
      core.terminate(this);
    }
  }

  public void hold() {
    if (state == CallState.Connected) {
      setState(CallState.Holding);
      setState(CallState.OnHold);
      core.notifyCapabilitiesChanged(this);
    }
  }

  public void resume() {
    if (state == CallState.OnHold) {
      setState(CallState.Resuming);
      setState(CallState.Connected);
      core.notifyCapabilitiesChanged(this);
    }
  }

  public void mute() {
    muted = true;
  }

  public void unmute() {
    muted = false;
  }

  public void startRecording() {
    if (canRecord()) {
      recording = true;
      core.notifyCapabilitiesChanged(this);
    }
  }

  public void stopRecording() {
    if (recording) {
      recording = false;
      core.notifyCapabilitiesChanged(this);
    }
  }

  /** The tone is reported back to the app, which plays it locally. */
  public void sendDtmf(DtmfTone tone) {
    if (canSendDtmf()) {
      core.notifyDtmfTone(this, tone);
    }
  }

  /** A blind transfer: the far end is referred to the destination and this call ends. */
  public void transferTo(String destination) {
    transferTo(destination, false);
  }

  public void transferTo(String destination, boolean isAttended) {
    if (!canTransfer()) {
      return;
    }
    transferring = true;
    setState(isAttended ? CallState.Transferring : CallState.BlindTransferring);
    core.notifyTransferStatusChanged(this, TransferStatus.TransferStarted);
    core.post(() -> {
      transferring = false;
      referred = true;
      core.notifyTransferStatusChanged(this, TransferStatus.TransferSucceeded);
      hangup();
    }, 0);
  }

  /** An attended transfer: the two far ends are joined and both of our calls end. */
  public void transferTo(Call target) {
    if (target == null || !canTransfer()) {
      return;
    }
    transferring = true;
    setState(CallState.Transferring);
    core.notifyTransferStatusChanged(this, TransferStatus.TransferStarted);
    core.post(() -> {
      transferring = false;
      referred = true;
      core.notifyTransferStatusChanged(this, TransferStatus.TransferSucceeded);
      target.hangup();
      hangup();
    }, 0);
  }

  /**
   * Merges the other call into this one: this call becomes a conference with both far ends as
   * participants, and the other call ends.
   */
  public void addParticipant(Call other) {
    CallConferenceListener listener = core.conferenceListener();
    if (other == null || other == this || !canAdd() || !other.canAdd()) {
      if (listener != null) listener.onConferenceRequestFailed(this, CallConferenceRequest.Add);
      return;
    }
    if (!conference) {
      conference = true;
      participants.add(new CallParty(remotePartyId, remotePartyId, remotePartyDisplayName, remotePartyDisplayNumber));
      if (listener != null) listener.onConferenceCreated(this);
    }
    if (state == CallState.OnHold) {
      resume();
    }
    CallParty joined = new CallParty(other.remotePartyId, other.remotePartyId, other.remotePartyDisplayName,
        other.remotePartyDisplayNumber);
    participants.add(joined);
    other.hangup();
    if (listener != null) {
      listener.onConferenceParticipantJoined(this, joined.getParticipantId());
      listener.onConferenceRequestSucceeded(this, CallConferenceRequest.Add, joined.getParticipantId());
    }
    core.notifyRemotePartyChanged(this);
    core.notifyCapabilitiesChanged(this);
  }

  public void removeParticipant(String participantId) {
    CallConferenceListener listener = core.conferenceListener();
    List<CallParty> removed = new ArrayList<>();
    for (int i = 0; i < participants.size(); i++) {
      if (participants.get(i).getParticipantId() != null && participants.get(i).getParticipantId().equals(participantId)) {
        removed.add(participants.get(i));
      }
    }
    if (removed.isEmpty()) {
      if (listener != null) listener.onConferenceRequestFailed(this, CallConferenceRequest.Remove);
      return;
    }
    participants.removeAll(removed);
    if (listener != null) {
      listener.onConferenceParticipantLeft(this, participantId);
      listener.onConferenceRequestSucceeded(this, CallConferenceRequest.Remove, participantId);
    }
    core.notifyCapabilitiesChanged(this);
  }

  /** We leave; the others stay connected among themselves. */
  public void leaveConference() {
    if (canLeave()) {
      CallConferenceListener listener = core.conferenceListener();
      if (listener != null) {
        listener.onConferenceRequestSucceeded(this, CallConferenceRequest.Leave, null);
        listener.onConferenceLeave(this);
      }
      hangup();
    }
  }
}
