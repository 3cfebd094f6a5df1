// Stand-in for the engine's conference callbacks (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * Subclass and override; the base does nothing.
 */
public class CallConferenceListener {

  public void onConferenceCreated(Call call) {
  }

  public void onConferenceLeave(Call call) {
  }

  public void onConferenceParticipantJoined(Call call, String participantId) {
  }

  public void onConferenceParticipantLeft(Call call, String participantId) {
  }

  public void onConferenceRequestFailed(Call call, CallConferenceRequest conferenceRequest) {
  }

  public void onConferenceRequestSucceeded(Call call, CallConferenceRequest conferenceRequest, String reason) {
  }
}
