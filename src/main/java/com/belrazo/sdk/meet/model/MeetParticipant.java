package com.belrazo.sdk.meet.model;

/**
 * One participant of a meet session.
 */
public interface MeetParticipant {
}
