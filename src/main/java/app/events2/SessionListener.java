/*
 * Waits for the reply to a channel's setup packet and forwards it to the connect callback;
 * connection changes, events and requests are ignored.
 */
package app.events2;

import app.lifecycle.ConnectCallback;

class SessionListener implements ChannelListener {
    final EventChannel eventChannel;
    final String sessionId;
    final ConnectCallback connectCallback;

    /**
     * Always true, so the channel removes this listener after its first matching message.
     */
    public boolean isActive() {
        return true;
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onEvent(SipMessage msg) {
    }

    public void onRequest(SipMessage request, SipMessage response) {
    }

    public void onResponse(SipMessage response) {
        if (connectCallback != null) {
            connectCallback.onSetupResponse(response);
        }
    }

    /**
     * Builds a new filter on each call, and each one reads this listener's sessionId.
     */
    public MessageFilter getFilter() {
        return new SessionKeyFilter(this);
    }

    SessionListener(EventChannel eventChannel, String sessionId, ConnectCallback connectCallback) {
        this.eventChannel = eventChannel;
        this.sessionId = sessionId;
        this.connectCallback = connectCallback;
    }
}
