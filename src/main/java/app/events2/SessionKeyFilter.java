/*
 * Matches messages whose call id equals the setup call id held by its SessionListener.
 */
package app.events2;

class SessionKeyFilter implements MessageFilter {
    final SessionListener listener;

    SessionKeyFilter(SessionListener listener) {
        this.listener = listener;
    }

    public boolean matches(SipMessage msg) {
        return listener.sessionId.equals(msg.getCallId());
    }
}
