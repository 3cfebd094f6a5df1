package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.MxSession;

/** Session events the app's meet layer listens to beside MxSession.OnSessionEventListener. */
public interface MxSessionEventListener {
    void onSessionExpired(MxSession session);

    void onSessionTimeElapsed(MxSession session, long timeInSeconds);

    /** The meet's details arrived for the first time after joining. */
    void onSessionUpToDate(MxSession session);
}
