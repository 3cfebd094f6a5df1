// Stand-in for the engine SDK's keep-alive service (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

public class KeepAliveService {

    private final com.evrizo.engine.Engine engine;

    public KeepAliveService(com.evrizo.engine.Engine engine) {
        this.engine = engine;
    }

    /** Refreshes the engine's registration now, signing in again if it had dropped. */
    public void forceKeepAlive() {
        engine.forceResume();
    }
}
