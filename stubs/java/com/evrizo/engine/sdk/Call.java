// Stand-in for the engine SDK's call (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk;

import java.util.List;

/**
 * The app's handle on one call; CallImpl forwards each method to the call service by unique id. The
 * enums list their constants in the engine's order (com.evrizo.engine.ICall), since the SDK maps
 * engine values by position.
 */
public interface Call {

    enum CallStates {
        Idle,
        Connecting,
        Calling,
        Ringing,
        CallingWithEarlyMedia,
        Declining,
        Failed,
        Connected,
        OnHold,
        Holding,
        Resuming,
        Hold,
        Declined,
        Disconnecting,
        Disconnected,
        RemoteHold,
        Transferring,
        BlindTransferring,
        Terminated,
        Ready,
        OutboundRinging,
        OutboundEarlyMedia,
        InboundRinging,
        Busy,
        Started,
        Error
    }

    enum DtmfTones {
        Tone0,
        Tone1,
        Tone2,
        Tone3,
        Tone4,
        Tone5,
        Tone6,
        Tone7,
        Tone8,
        Tone9,
        ToneStar,
        ToneHash
    }

    enum CallFailure {
        NoFailure,
        UnknownFailure
    }

    String getUniqueId();

    String getCallId();

    CallStates getCallState();

    long getStartTime();

    /** Seconds since the call was answered. */
    long getDuration();

    String getRemotePartyId();

    String getRemotePartyDisplayName();

    String getRemotePartyDisplayNumber();

    List<CallParty> getParticipants();

    boolean isIncoming();

    boolean isPending();

    boolean isMuted();

    boolean isRecording();

    boolean isConference();

    boolean canHold();

    boolean canResume();

    boolean canSendDtmf();

    boolean canTransfer();

    boolean canAdd();

    boolean canLeave();

    boolean canRemove();

    boolean canRecord();

    void answer();

    void decline();

    void hangup();

    void hold();

    void resume();

    void mute();

    void unMute();

    void startRecording();

    void stopRecording();

    /** Sends one of 0-9, * and #; other characters are ignored. */
    void sendDTMF(char digit);

    void transferTo(String destination);

    /** Attended transfer to another ongoing call. */
    void transferTo(Call call);

    /** Merges another ongoing call into this one. */
    void addParticipant(Call call);

    void removeParticipant(String participantId);

    void leaveConference();
}
