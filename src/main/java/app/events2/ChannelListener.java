/*
 * Callbacks the event channel uses to pass connection changes and received events, requests and
 * responses to a filtered subscriber.
 */
package app.events2;

public interface ChannelListener {
    boolean isActive();
    MessageFilter getFilter();
    void onEvent(SipMessage event);
    void onRequest(SipMessage request, SipMessage response);
    void onResponse(SipMessage response);
    void onConnected();
    void onDisconnected();
}
