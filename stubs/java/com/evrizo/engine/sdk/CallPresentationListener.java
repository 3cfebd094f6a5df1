// Stand-in for the engine SDK's call presentation listener (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk;

/**
 * The ConnectionService asks for the incoming call UI.
 */
public interface CallPresentationListener {

    void onShowIncomingCallUi(Call call);
}
