// Stands in for the company's server: a small working replacement of its REST API and IM event
// channel, serving HTTPS on 127.0.0.1 with the self-signed certificate in stubs/stubserver.p12
// and holding its data in memory (Store). The app reaches it through its server-address setting.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@code java stubserver.StubServer [port] [name@domain:password:mobile ...]} (port
 * 8443 by default) or in-process with {@link #start(int)}. The keystore is read from the system
 * property stubserver.keystore, else from stubs/stubserver.p12 under the working directory.
 */
public final class StubServer {

    private final Store store = new Store();
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port) throws Exception {
        String path = System.getProperty("stubserver.keystore", "stubs/stubserver.p12");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        for (String user : Arrays.asList(args).subList(Math.min(1, args.length), args.length)) {
            // name@domain:password:mobile
            String[] p = user.split(":", -1);
            String[] address = p[0].split("@", 2);
            Store.User u = s.store().addUser(address[1], address[0], address[0], "", p.length > 2 ? p[2] : null);
            u.password = p.length > 1 && !p[1].isEmpty() ? p[1] : null;
        }
        System.out.println("stub server listening on https://localhost:" + s.port());
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        synchronized (store) {
            store.sessions.clear();
            store.stopped = true;
            store.notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req(ex);
            if (r.size() == 7 && r.is("api", "call", "state", "v1", "sse", r.seg(5), r.seg(6)) && "GET".equals(r.method)) {
                CtiApi.stream(store, r, ex);
                return;
            }
            if (r.is("mcc", "eventchannel")) {
                resp = EventChannel.poll(store, r);
            } else {
                synchronized (store) {
                    resp = route(r);
                }
            }
        } catch (RuntimeException e) {
            // A request the server cannot read: missing or malformed parameters or body.
            System.err.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            resp = error(400, "BAD_REQUEST");
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        if (resp.body.length == 0) {
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, resp.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private Resp route(Req r) {
        if (r.is("help") && "GET".equals(r.method)) {
            // The help page the app's Help menu entry opens.
            return new Resp(200, "text/html; charset=utf-8", ("<html><body><h1>Help</h1><p>Call, chat and set your"
                    + " presence from the menu; ask your administrator for anything else.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (!"api".equals(r.seg(0))) {
            return error(404, "NOT_FOUND");
        }
        if ("device".equals(r.seg(1))) {
            return AccountApi.activation(store, r);
        }
        // Streams are fetched by the media player, which carries the ticket in t.
        String ticket = r.header("Authorization") != null && r.header("Authorization").startsWith("Bearer ")
                ? r.header("Authorization").substring(7).trim() : r.q("t");
        r.user = store.userByTicket(ticket);
        if (r.user == null) {
            return error(401, "UNAUTHORIZED");
        }
        switch (r.seg(1)) {
            case "mobile":
            case "user":
                return "distgroup".equals(r.seg(2)) ? GroupsApi.handle(store, r) : AccountApi.handle(store, r);
            case "contacts":
            case "buddy_list":
            case "personal_contacts":
                return ContactsApi.handle(store, r);
            case "diversion":
            case "activitydiversionmapping":
            case "presence":
                return DiversionApi.handle(store, r);
            case "event":
            case "conference":
            case "collaboration":
                return MeetingsApi.handle(store, r);
            case "calls":
            case "communicationlog":
                return CallsApi.handle(store, r);
            case "call":
                return CtiApi.handle(store, r);
            default:
                return error(404, "NOT_FOUND");
        }
    }

    /** True when the path segments from index from on are the user's own domain and name. */
    static boolean own(Req r, int from) {
        return r.user.domain.equals(r.seg(from)) && r.user.name.equals(r.seg(from + 1));
    }

    /** The current time as the app writes it, e.g. 2024-05-01T10:00:00Z. */
    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Builds a JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) {
                continue;
            }
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Resp ok(JsonElement body) {
        return json(200, body);
    }

    static Resp error(int status, String code) {
        return json(status, obj("responseCode", status, "code", code));
    }

    /** The answer to one request. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: method, decoded path segments, query values, body and, once known, its user. */
    static final class Req {
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final byte[] body;
        final String base;
        private final HttpExchange ex;
        Store.User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            base = "https://" + ex.getRequestHeaders().getFirst("Host");
        }

        String seg(int i) {
            return i < path.size() ? path.get(i) : "";
        }

        int size() {
            return path.size();
        }

        boolean is(String... segments) {
            return path.equals(Arrays.asList(segments));
        }

        String q(String key) {
            List<String> v = query.get(key);
            return v == null ? null : v.get(0);
        }

        List<String> qs(String key) {
            return query.getOrDefault(key, new ArrayList<>());
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty body gives an empty object. */
        JsonObject json() {
            String t = text().trim();
            return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
        }
    }
}
