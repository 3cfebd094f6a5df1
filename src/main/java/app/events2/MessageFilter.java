/*
 * Predicates that select SipMessage instances. ACCEPT_ALL passes every message, and the other
 * three compare the method name exactly and case-sensitively.
 */
package app.events2;

public interface MessageFilter {
    boolean matches(SipMessage msg);

    MessageFilter ACCEPT_ALL = new MessageFilter() {
        @Override
        public boolean matches(SipMessage msg) {
            return true;
        }
    };

    MessageFilter MESSAGE_FILTER = new MessageFilter() {
        @Override
        public boolean matches(SipMessage msg) {
            // Calling equals on the constant gives false, not an exception, when the method is
            // null.
            return "MESSAGE".equals(msg.getMethod());
        }
    };

    MessageFilter EVENT_FILTER = new MessageFilter() {
        @Override
        public boolean matches(SipMessage msg) {
            return "EVENT".equals(msg.getMethod());
        }
    };

    MessageFilter MOBILE_ACTIVE_FILTER = new MessageFilter() {
        @Override
        public boolean matches(SipMessage msg) {
            return "MOBILE-ACTIVE".equals(msg.getMethod());
        }
    };
}
