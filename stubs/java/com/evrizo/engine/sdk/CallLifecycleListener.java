// Stand-in for the engine SDK's call lifecycle listener (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk;

public interface CallLifecycleListener {

    void onCallCreated(Call call);

    void onCallTerminated(Call call);
}
