// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// a joined component of a session, told about reconnects.
package com.belrazo.meetsdk.internal;

public interface MxComponent {
    void onSessionReconnecting();

    void onSessionReconnected();

    void onSessionReconnectingTimeout();
}
