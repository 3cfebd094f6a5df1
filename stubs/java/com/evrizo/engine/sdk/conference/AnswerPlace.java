// Stand-in for the engine SDK's choice of where a conference join rings (native SIP/VoIP engine
// SDK, not part of the sources).
package com.evrizo.engine.sdk.conference;

public enum AnswerPlace {
    AnswerPlaceAll
}
