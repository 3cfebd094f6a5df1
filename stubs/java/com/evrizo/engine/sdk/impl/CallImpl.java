// Stand-in for the engine SDK's call wrapper (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ICall;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallParty;

import java.util.List;

/**
 * Holds only the call's unique id; every method asks the call service.
 */
public class CallImpl implements Call {

    protected final String uniqueId;
    protected final CallControl callControl;

    public CallImpl(String uniqueId, CallControl callControl) {
        this.uniqueId = uniqueId;
        this.callControl = callControl;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getCallId() {
        return callControl.getCallId(uniqueId);
    }

    @Override
    public CallStates getCallState() {
        // The engine and SDK enums list the same states in the same order.
        return CallStates.values()[callControl.getCallState(uniqueId).swigValue()];
    }

    @Override
    public long getStartTime() {
        return callControl.getStartTime(uniqueId);
    }

    @Override
    public long getDuration() {
        return callControl.getDuration(uniqueId);
    }

    @Override
    public String getRemotePartyId() {
        return callControl.getRemotePartyId(uniqueId);
    }

    @Override
    public String getRemotePartyDisplayName() {
        return callControl.getRemotePartyDisplayName(uniqueId);
    }

    @Override
    public String getRemotePartyDisplayNumber() {
        return callControl.getRemotePartyDisplayNumber(uniqueId);
    }

    @Override
    public List<CallParty> getParticipants() {
        return callControl.getParticipants(uniqueId);
    }

    @Override
    public boolean isIncoming() {
        return callControl.isIncoming(uniqueId);
    }

    @Override
    public boolean isPending() {
        return callControl.isPending(uniqueId);
    }

    @Override
    public boolean isMuted() {
        return callControl.isMuted(uniqueId);
    }

    @Override
    public boolean isRecording() {
        return callControl.isRecording(uniqueId);
    }

    @Override
    public boolean isConference() {
        return callControl.isConference(uniqueId);
    }

    @Override
    public boolean canHold() {
        return callControl.canHold(uniqueId);
    }

    @Override
    public boolean canResume() {
        return callControl.canResume(uniqueId);
    }

    @Override
    public boolean canSendDtmf() {
        return callControl.canSendDtmf(uniqueId);
    }

    @Override
    public boolean canTransfer() {
        return callControl.canTransfer(uniqueId);
    }

    @Override
    public boolean canAdd() {
        return callControl.canAdd(uniqueId);
    }

    @Override
    public boolean canLeave() {
        return callControl.canLeave(uniqueId);
    }

    @Override
    public boolean canRemove() {
        return callControl.canRemove(uniqueId);
    }

    @Override
    public boolean canRecord() {
        return callControl.canRecord(uniqueId);
    }

    @Override
    public void answer() {
        callControl.answer(uniqueId);
    }

    @Override
    public void decline() {
        callControl.decline(uniqueId);
    }

    @Override
    public void hangup() {
        callControl.hangup(uniqueId);
    }

    @Override
    public void hold() {
        callControl.hold(uniqueId);
    }

    @Override
    public void resume() {
        callControl.resume(uniqueId);
    }

    @Override
    public void mute() {
        callControl.mute(uniqueId);
    }

    @Override
    public void unMute() {
        callControl.unMute(uniqueId);
    }

    @Override
    public void startRecording() {
        callControl.startRecording(uniqueId);
    }

    @Override
    public void stopRecording() {
        callControl.stopRecording(uniqueId);
    }

    @Override
    public void sendDTMF(char digit) {
        ICall.DtmfTone tone;
        if (digit >= '0' && digit <= '9') {
            tone = ICall.DtmfTone.values()[digit - '0'];
        } else if (digit == '*') {
            tone = ICall.DtmfTone.ToneStar;
        } else if (digit == '#') {
            tone = ICall.DtmfTone.ToneHash;
        } else {
            return;
        }
        callControl.sendDtmf(tone, uniqueId);
    }

    @Override
    public void transferTo(String destination) {
        callControl.transferTo(destination, uniqueId);
    }

    @Override
    public void transferTo(Call call) {
        callControl.transferToAttended(call.getUniqueId(), uniqueId);
    }

    @Override
    public void addParticipant(Call call) {
        callControl.addParticipant(uniqueId, call.getUniqueId());
    }

    @Override
    public void removeParticipant(String participantId) {
        callControl.removeParticipant(uniqueId, participantId);
    }

    @Override
    public void leaveConference() {
        callControl.leaveConference(uniqueId);
    }
}
