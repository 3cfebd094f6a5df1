package com.evrizo.engine.sdk;

/**
 * Stand-in for the engine SDK's call lifecycle listener (native SIP/VoIP engine SDK, not part of the
 * sources).
 */
public interface CallLifecycleListener {

    void onCallCreated(Call call);

    void onCallTerminated(Call call);
}
