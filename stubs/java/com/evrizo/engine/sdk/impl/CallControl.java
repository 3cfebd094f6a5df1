// Stand-in for the engine SDK's per-call control interface (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ICall;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallParty;

import java.util.List;

/**
 * CallServiceImpl implements it; each CallImpl forwards to it with its unique id.
 */
public interface CallControl {

    void addParticipant(String uniqueId, String destination);

    void answer(String uniqueId);

    boolean canAdd(String uniqueId);

    boolean canAnswer(String uniqueId);

    boolean canHangup(String uniqueId);

    boolean canHold(String uniqueId);

    boolean canLeave(String uniqueId);

    boolean canRecord(String uniqueId);

    boolean canRemove(String uniqueId);

    boolean canResume(String uniqueId);

    boolean canSendDtmf(String uniqueId);

    boolean canTransfer(String uniqueId);

    void decline(String uniqueId);

    String getCallId(String uniqueId);

    ICall.CallState getCallState(String uniqueId);

    String getCtiCallId(String uniqueId);

    long getDuration(String uniqueId);

    Call.CallFailure getLastCallFailure(String uniqueId);

    String getLastCallFailureReason(String uniqueId);

    List<CallParty> getParticipants(String uniqueId);

    String getRemotePartyDisplayName(String uniqueId);

    String getRemotePartyDisplayNumber(String uniqueId);

    String getRemotePartyId(String uniqueId);

    long getStartTime(String uniqueId);

    String getUniqueId(String uniqueId);

    void hangup(String uniqueId);

    void hold(String uniqueId);

    boolean isConference(String uniqueId);

    boolean isIncoming(String uniqueId);

    boolean isMuted(String uniqueId);

    boolean isPending(String uniqueId);

    boolean isRecording(String uniqueId);

    boolean isReferred(String uniqueId);

    boolean isTransferring(String uniqueId);

    void leaveConference(String uniqueId);

    void mute(String uniqueId);

    void removeParticipant(String uniqueId, String remotePartyId);

    void resume(String uniqueId);

    void sendDtmf(ICall.DtmfTone tone, String uniqueId);

    void startRecording(String uniqueId);

    void stopRecording(String uniqueId);

    void transferTo(String destination, String uniqueId);

    void transferToAttended(String attendedCallUniqueId, String uniqueId);

    void transferTo(String destination, boolean isAttended, String uniqueId);

    void unMute(String uniqueId);
}
