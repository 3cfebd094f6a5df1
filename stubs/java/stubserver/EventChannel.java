// Stands in for the company's server: the IM event channel, PUT /mcc/eventchannel?t=<ticket>,
// a long poll whose bodies carry the line-based messages the app's SipMessage reads and writes.
// The server opens a session (CONNECTED), answers PUBLISH-CAPS and SUBSCRIBE, and routes MESSAGE
// requests and their responses between the sessions of the users.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;

final class EventChannel {
    /** Heartbeat seconds sent in CONNECTED; a session not polled for twice this long is dropped. */
    static final int EXPIRES = 60;
    /** How long a poll is held when the session has nothing to deliver. */
    static final long HOLD_MS = 25000;

    private EventChannel() {
    }

    static StubServer.Resp poll(Store s, StubServer.Req r) {
        if (!"PUT".equals(r.method)) {
            return error(405, "METHOD_NOT_ALLOWED");
        }
        List<Msg> in;
        try {
            in = Msg.parseAll(r.body);
        } catch (IllegalArgumentException e) {
            return error(400, "MALFORMED_MESSAGE");
        }
        synchronized (s) {
            Store.User user = s.userByTicket(r.q("t"));
            if (user == null) {
                return error(401, "UNAUTHORIZED");
            }
            if (user.unavailablePolls > 0) {
                user.unavailablePolls--;
                return error(503, "SERVICE_UNAVAILABLE");
            }
            expireSessions(s);
            String sid = r.q("id");
            Store.Session session;
            if (sid != null) {
                session = s.sessions.get(sid);
                if (session == null || !session.user.equals(user.address())) {
                    return error(410, "SESSION_GONE");
                }
            } else {
                session = new Store.Session(UUID.randomUUID().toString(), user.address(), r.q("device"));
                s.sessions.put(session.id, session);
                Msg connected = new Msg("CONNECTED", session.id, null, null);
                connected.headers.put("Expires", String.valueOf(EXPIRES));
                session.queue.add(connected);
            }
            session.lastPoll = System.currentTimeMillis();
            int poll = ++session.poll;
            // A newer poll of the same session releases the one being held.
            s.notifyAll();
            for (Msg m : in) {
                receive(s, session, user, m);
            }
            long deadline = System.currentTimeMillis() + HOLD_MS;
            while (sid != null && session.queue.isEmpty() && session.poll == poll && s.sessions.containsKey(session.id)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    s.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            StringBuilder out = new StringBuilder();
            session.queue.forEach(out::append);
            session.queue.clear();
            session.lastPoll = System.currentTimeMillis();
            return new StubServer.Resp(200, "application/x-example-data-channel", out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Handles one message a device sent. */
    private static void receive(Store s, Store.Session session, Store.User user, Msg m) {
        if ("Request".equals(m.type)) {
            switch (m.method) {
                case "PUBLISH-CAPS":
                    session.caps.clear();
                    if (m.headers.get("Caps") != null) {
                        session.caps.addAll(Arrays.asList(m.headers.get("Caps").split(",")));
                    }
                    session.queue.add(Msg.response(m, 200, "Ok"));
                    break;
                case "SUBSCRIBE":
                    session.queue.add(Msg.response(m, 200, "Ok"));
                    break;
                case "MESSAGE":
                    if (s.pendingReplies.containsKey(m.callId)) {
                        // A resend of a message still waiting for the receiver's answer.
                        break;
                    }
                    String target = m.uri.startsWith("sip:") ? m.uri.substring(4) : m.uri;
                    String gr = null;
                    for (String param : target.split(";")) {
                        if (param.startsWith("gr=")) {
                            gr = param.substring(3);
                        }
                    }
                    m.headers.put("From", "\"" + user.displayName() + "\" <sip:" + user.address() + ">");
                    if (!route(s, session, user.address(), target.split(";")[0], gr, m)) {
                        session.queue.add(Msg.response(m, 480, "Temporarily Unavailable"));
                    }
                    break;
                default:
                    session.queue.add(Msg.response(m, 501, "Not Implemented"));
                    break;
            }
        } else if ("Response".equals(m.type) || "R-Response".equals(m.type)) {
            String senderId = s.pendingReplies.remove(m.callId);
            Store.Session sender = senderId == null ? null : s.sessions.get(senderId);
            if (sender != null) {
                sender.queue.add(new Msg(m.method, "", "Response", m.callId).status(m.status, m.reason));
                s.notifyAll();
            }
            if ("R-Response".equals(m.type)) {
                session.queue.add(new Msg(m.method, "", "Ack", m.callId));
            }
        }
    }

    /**
     * Delivers a MESSAGE to the sessions of user to (only the session gr when it is live), keeps
     * it in the store and remembers the sending session for the answer. True when delivered.
     */
    static boolean route(Store s, Store.Session from, String fromAddress, String to, String gr, Msg m) {
        expireSessions(s);
        List<Store.Session> targets = new ArrayList<>();
        for (Store.Session t : s.sessions.values()) {
            if (t.user.equals(to) && (gr == null || !s.sessions.containsKey(gr) || t.id.equals(gr))) {
                targets.add(t);
            }
        }
        for (Store.Session t : targets) {
            Msg copy = new Msg("MESSAGE", "sip:" + to, "Request", m.callId);
            copy.headers.putAll(m.headers);
            copy.body = m.body;
            t.queue.add(copy);
        }
        s.messages.add(obj("from", fromAddress, "to", to, "body", m.body, "time", System.currentTimeMillis(),
                "delivered", !targets.isEmpty()));
        if (from != null && !targets.isEmpty()) {
            s.pendingReplies.put(m.callId, from.id);
        }
        s.notifyAll();
        return !targets.isEmpty();
    }

    static void expireSessions(Store s) {
        long oldest = System.currentTimeMillis() - 2000L * EXPIRES;
        s.sessions.values().removeIf(x -> x.lastPoll < oldest);
    }

    /**
     * One channel message: "<method> <body bytes> [uri]", a type header (Request, Response,
     * R-Response, Ack; none for an event), other headers, an empty line and the body.
     */
    static final class Msg {
        final String method;
        final String uri;
        final String type;
        final String callId;
        final Map<String, String> headers = new LinkedHashMap<>();
        int status;
        String reason;
        String body = "";

        Msg(String method, String uri, String type, String callId) {
            this.method = method;
            this.uri = uri == null ? "" : uri;
            this.type = type;
            this.callId = callId;
        }

        static Msg request(String method, String uri, String callId) {
            return new Msg(method, uri, "Request", callId);
        }

        static Msg response(Msg request, int status, String reason) {
            return new Msg(request.method, "", "Response", request.callId).status(status, reason);
        }

        Msg status(int code, String text) {
            status = code;
            reason = text;
            return this;
        }

        static List<Msg> parseAll(byte[] data) {
            List<Msg> result = new ArrayList<>();
            int pos = 0;
            while (pos < data.length) {
                int eol = indexOf(data, pos);
                String[] first = line(data, pos, eol).split(" ", 3);
                if (first.length < 2) {
                    throw new IllegalArgumentException("no length");
                }
                int length = Integer.parseInt(first[1].trim());
                String method = first[0];
                String uri = first.length > 2 ? first[2].trim() : "";
                String type = null;
                String callId = null;
                int status = 0;
                String reason = null;
                Map<String, String> headers = new LinkedHashMap<>();
                pos = eol + 1;
                while (true) {
                    eol = indexOf(data, pos);
                    String h = line(data, pos, eol);
                    pos = eol + 1;
                    if (h.isEmpty()) {
                        break;
                    }
                    int colon = h.indexOf(':');
                    if (colon < 0) {
                        throw new IllegalArgumentException("bad header");
                    }
                    String key = h.substring(0, colon).trim();
                    String value = h.substring(colon + 1).trim();
                    if (key.equals("Request") || key.equals("Ack")) {
                        type = key;
                        callId = value;
                    } else if (key.equals("Response") || key.equals("R-Response")) {
                        String[] p = value.split(" ", 3);
                        type = key;
                        callId = p[0];
                        status = Integer.parseInt(p[1]);
                        reason = p.length > 2 ? p[2] : "";
                    } else {
                        headers.put(key, value);
                    }
                }
                if (length < 0 || pos + length > data.length) {
                    throw new IllegalArgumentException("bad length");
                }
                Msg m = new Msg(method, uri, type, callId).status(status, reason);
                m.headers.putAll(headers);
                m.body = new String(data, pos, length, StandardCharsets.UTF_8);
                result.add(m);
                pos += length;
            }
            return result;
        }

        private static int indexOf(byte[] data, int from) {
            for (int i = from; i < data.length; i++) {
                if (data[i] == '\n') {
                    return i;
                }
            }
            throw new IllegalArgumentException("incomplete message");
        }

        private static String line(byte[] data, int from, int eol) {
            return new String(data, from, eol - from, StandardCharsets.UTF_8).replace("\r", "");
        }

        @Override
        public String toString() {
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            StringBuilder out = new StringBuilder(method).append(' ').append(b.length);
            if (!uri.isEmpty()) {
                out.append(' ').append(uri);
            }
            out.append("\r\n");
            if ("Request".equals(type) || "Ack".equals(type)) {
                out.append(type).append(": ").append(callId).append("\r\n");
            } else if (type != null) {
                out.append(type).append(": ").append(callId).append(' ').append(status).append(' ').append(reason).append("\r\n");
            }
            headers.forEach((k, v) -> out.append(k).append(": ").append(v).append("\r\n"));
            out.append("\r\n");
            if (body != null) {
                out.append(body);
            }
            return out.toString();
        }
    }
}
