package com.belrazo.sdk.meet.model;

import java.util.List;

/**
 * The live session of a meet.
 */
public interface MeetSession {
    /** How the connection to the meet server fares while the session runs. */
    enum ReconnectState {
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        RECONNECT_TIMEOUT
    }

    Meet getMeet();

    /** Everyone in the session, invited ones included; null while the meet does not run here. */
    List<MeetParticipant> getParticipants();
}
