package com.evrizo.engine.sdk.conference;

/**
 * Stand-in for the engine SDK's choice of where a conference join rings (native SIP/VoIP engine
 * SDK, not part of the sources).
 */
public enum AnswerPlace {
    AnswerPlaceAll
}
