// Stand-in for the engine SDK's conference factory (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.conference;

import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;

public final class ConferenceFactory {

    private ConferenceFactory() {
    }

    /** An empty conference to fill in and pass to ConferenceService.createConference. */
    public static Conference getNewConference() {
        return new ConferenceImpl();
    }
}
