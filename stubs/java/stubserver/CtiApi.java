// Stands in for the company's server: CTI (V5) call states of a user's calls, as a server-sent
// event stream (GET /api/call/state/v1/sse/<d>/<u>), and the call actions on them (PUT
// /api/call/state/v1/<callId>/<d>/<u> with {action, stateToken}), chiefly the call recording
// controls: a personal recording the user starts and stops, and an external (company) recording
// the user may pause, resume, save or discard; a saved one goes on (its log item and audio made at
// the save) and may still be discarded, which takes them back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.own;
import static stubserver.StubServer.str;

final class CtiApi {
    /** How long the stream waits for a change before it writes a comment line to keep the connection. */
    static final long KEEP_ALIVE_MS = 15000;

    private CtiApi() {
    }

    /** PUT /api/call/state/v1/<callId>/<d>/<u> {action, stateToken}. */
    static StubServer.Resp handle(Store s, StubServer.Req r) {
        if (!(r.size() == 7 && "state".equals(r.seg(2)) && "v1".equals(r.seg(3)) && own(r, 5))) {
            return error(404, "NOT_FOUND");
        }
        if (!"PUT".equals(r.method)) {
            return error(405, "METHOD_NOT_ALLOWED");
        }
        Store.CtiCall call = s.ctiCalls.get(r.seg(4));
        if (call == null || !call.user.equals(r.user.address()) || "TERMINATED".equals(call.status)) {
            return error(404, "NO_CALL");
        }
        JsonObject body = r.json();
        String action = str(body, "action");
        // An action chosen on a state that has changed since is refused; the client tries again.
        if (!call.stateToken.equals(str(body, "stateToken"))) {
            return error(409, "STATE_CHANGED");
        }
        if (action == null || !actions(call).contains(actionName(action))) {
            return error(400, "ACTION_NOT_OFFERED");
        }
        long now = System.currentTimeMillis();
        switch (actionName(action)) {
            case "START_REC":
                call.recording = true;
                call.recordingSince = now;
                call.event = "RECORDING_STARTED";
                break;
            case "STOP_REC":
                call.recording = false;
                call.recordedMs += now - call.recordingSince;
                call.event = "RECORDING_STOPPED";
                break;
            case "PAUSE_REC":
                call.externalPaused = true;
                call.externalRecordedMs += now - call.externalSince;
                call.event = "EXTERNAL_RECORDING_PAUSED";
                break;
            case "RESUME_REC":
                call.externalPaused = false;
                call.externalSince = now;
                call.event = "EXTERNAL_RECORDING_RESUMED";
                break;
            case "SAVE_REC":
                long recordedMs = externalMs(call, now);
                call.event = "EXTERNAL_RECORDING_SAVED";
                JsonObject saved = s.users.get(call.user).addLogItem("RECORDING", call.number, null, null);
                call.externalSaved = saved;
                saved.addProperty("duration", recordedMs / 1000);
                // The recording's audio: silent MPEG frames (128 kbit/s, 44.1 kHz, 26 ms each) as long as it.
                byte[] audio = new byte[417 * (int) Math.max(1, recordedMs / 26)];
                for (int i = 0; i < audio.length; i += 417) {
                    audio[i] = (byte) 0xFF;
                    audio[i + 1] = (byte) 0xFB;
                    audio[i + 2] = (byte) 0x90;
                    audio[i + 3] = 0x64;
                }
                s.audio.put(str(saved, "itemId"), audio);
                break;
            case "DISCARD_REC":
                call.externalRecording = false;
                call.event = "EXTERNAL_RECORDING_DISCARDED";
                if (call.externalSaved != null) {
                    s.users.get(call.user).commLog.remove(call.externalSaved);
                    s.audio.remove(str(call.externalSaved, "itemId"));
                }
                break;
            case "HOLD":
                call.status = "HELD";
                call.event = "HELD";
                break;
            case "RESUME":
                call.status = "ACTIVE";
                call.event = "RESUMED";
                break;
            default:
                return error(400, "ACTION_NOT_OFFERED");
        }
        s.changed(call);
        return ok(state(s, call));
    }

    /**
     * GET /api/call/state/v1/sse/<d>/<u>: first the user's current calls as one event (a JSON
     * array), then each changed call as an event of its own, until the client goes away or the
     * server stops.
     */
    static void stream(Store s, StubServer.Req r, HttpExchange ex) throws IOException {
        Store.User user;
        String ticket = r.header("Authorization") != null && r.header("Authorization").startsWith("Bearer ")
                ? r.header("Authorization").substring(7).trim() : r.q("t");
        synchronized (s) {
            user = s.userByTicket(ticket);
        }
        if (user == null || !user.domain.equals(r.seg(5)) || !user.name.equals(r.seg(6))) {
            byte[] body = obj("responseCode", user == null ? 401 : 404, "code", user == null ? "UNAUTHORIZED" : "NOT_FOUND")
                    .toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(user == null ? 401 : 404, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        // The state token each call had when it was last sent.
        Map<String, String> sent = new LinkedHashMap<>();
        try (OutputStream out = ex.getResponseBody()) {
            JsonArray first = new JsonArray();
            synchronized (s) {
                for (Store.CtiCall c : s.ctiCalls.values()) {
                    if (c.user.equals(user.address()) && !"TERMINATED".equals(c.status)) {
                        first.add(state(s, c));
                        sent.put(c.id, c.stateToken);
                    }
                }
            }
            write(out, first.toString());
            while (true) {
                List<JsonObject> changes = new ArrayList<>();
                synchronized (s) {
                    if (s.stopped) {
                        return;
                    }
                    collect(s, user, sent, changes);
                    if (changes.isEmpty()) {
                        try {
                            s.wait(KEEP_ALIVE_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (s.stopped) {
                            return;
                        }
                        collect(s, user, sent, changes);
                    }
                }
                if (changes.isEmpty()) {
                    out.write(": keep-alive\n\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                for (JsonObject c : changes) {
                    write(out, c.toString());
                }
            }
        } catch (IOException e) {
            // The client closed the stream.
        } finally {
            ex.close();
        }
    }

    /** The user's calls whose state differs from what was sent; a call newly seen ending is skipped. */
    private static void collect(Store s, Store.User user, Map<String, String> sent, List<JsonObject> changes) {
        for (Store.CtiCall c : s.ctiCalls.values()) {
            if (!c.user.equals(user.address()) || c.stateToken.equals(sent.get(c.id))
                    || ("TERMINATED".equals(c.status) && !sent.containsKey(c.id))) {
                continue;
            }
            changes.add(state(s, c));
            sent.put(c.id, c.stateToken);
        }
    }

    private static void write(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The app sends the recording actions by their short names (start, stop, ...), the others by name. */
    private static String actionName(String action) {
        switch (action) {
            case "start":
                return "START_REC";
            case "stop":
                return "STOP_REC";
            case "pause":
                return "PAUSE_REC";
            case "resume":
                return "RESUME_REC";
            case "save":
                return "SAVE_REC";
            case "discard":
                return "DISCARD_REC";
            default:
                return action;
        }
    }

    /** The actions the call's state offers. */
    static List<String> actions(Store.CtiCall c) {
        List<String> a = new ArrayList<>();
        if ("ACTIVE".equals(c.status) || "HELD".equals(c.status)) {
            a.add("ACTIVE".equals(c.status) ? "HOLD" : "RESUME");
            if (c.recordable) {
                a.add(c.recording ? "STOP_REC" : "START_REC");
            }
            if (c.externalRecording) {
                a.add(c.externalPaused ? "RESUME_REC" : "PAUSE_REC");
                if (c.externalSaved == null) {
                    a.add("SAVE_REC");
                }
                a.add("DISCARD_REC");
            }
        }
        return a;
    }

    /** The call's external recording, its length in milliseconds up to now. */
    private static long externalMs(Store.CtiCall c, long now) {
        return c.externalRecordedMs + (c.externalRecording && !c.externalPaused ? now - c.externalSince : 0);
    }

    /** A call as the app's CTICallStateDTO reads it; durations in seconds up to now. */
    static JsonObject state(Store s, Store.CtiCall c) {
        long now = System.currentTimeMillis();
        List<String> devices = new ArrayList<>();
        for (Store.Device d : s.devices.values()) {
            if (d.user.equals(c.user)) {
                devices.add(d.instanceId);
            }
        }
        JsonArray deviceIds = new JsonArray();
        devices.forEach(deviceIds::add);
        JsonArray actions = new JsonArray();
        for (String a : actions(c)) {
            actions.add(obj("action", a, "deviceIds", deviceIds.deepCopy()));
        }
        String contact = null;
        String name = null;
        for (Store.User u : s.users.values()) {
            if (AccountApi.digits(c.number).equals(AccountApi.digits(u.office)) || AccountApi.digits(c.number).equals(AccountApi.digits(u.mobile))) {
                contact = u.address();
                name = u.displayName();
            }
        }
        // Every remote party carries an intrusion type (the app's parcel needs one); intruded says
        // whether one took place.
        JsonObject remote = obj("partyId", contact != null ? contact : c.number,
                "type", contact != null ? "USER_ID" : "CONTACT_ID", "telUri", "tel:" + c.number,
                "displayName", name, "displayNumber", c.number, "intrusionType", "BARGE");
        long recorded = c.recordedMs + (c.recording ? now - c.recordingSince : 0);
        long external = externalMs(c, now);
        return obj("stateToken", c.stateToken, "callId", c.id, "userId", c.user, "remoteParty", remote,
                "conference", false, "conferenceId", "", "inbound", c.inbound, "intruded", false,
                "status", c.status, "event", c.event, "muted", false,
                "duration", (int) ((now - c.startedAt) / 1000), "recordable", c.recordable,
                "recording", c.recording, "recordingDuration", (int) (recorded / 1000),
                "externalRecording", c.externalRecording, "externalRecordingDuration", (int) (external / 1000),
                "externalRecordingPaused", c.externalPaused, "deviceIds", deviceIds, "actions", actions);
    }
}
