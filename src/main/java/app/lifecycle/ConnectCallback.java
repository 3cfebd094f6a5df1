package app.lifecycle;

import app.events2.SipMessage;

/**
 * Told when the server answers the packet that sets up an event channel (its publish-caps or
 * subscribe request).
 */
public interface ConnectCallback {

    void onSetupResponse(SipMessage response);

    /** The setup packet could not be sent (bad URL, send error, or nothing to publish or subscribe). */
    void onSetupFailed(Exception error);
}
