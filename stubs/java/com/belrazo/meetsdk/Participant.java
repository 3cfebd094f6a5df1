// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// one participant of a meet session.
package com.belrazo.meetsdk;

/** A participant as the session reports it: how it is connected to audio and whether it is me. */
public interface Participant {
    enum VoipStatus {
        None,
        Mute,
        Unmute
    }

    enum CallInStatus {
        None,
        Mute,
        Unmute
    }

    String getParticipantId();

    VoipStatus getVoipStatus();

    /** Dial-in (telephony) connection. */
    CallInStatus getCallInStatus();

    boolean isMyself();
}
