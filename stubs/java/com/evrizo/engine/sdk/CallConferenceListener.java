// Stand-in for the engine SDK's conference call listener (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk;

/**
 * CallConferenceRequest lists the engine's constants in the engine's order.
 */
public interface CallConferenceListener {

    enum CallConferenceRequest {
        Add,
        Remove,
        Leave
    }

    void onConferenceCreated(Call call);

    void onConferenceLeave(Call call);

    void onConferenceParticipantJoined(Call call, String participantId);

    void onConferenceParticipantLeft(Call call, String participantId);

    void onConferenceRequestFailed(Call call, CallConferenceRequest conferenceRequest);

    void onConferenceRequestSucceeded(Call call, CallConferenceRequest conferenceRequest, String participantId);
}
