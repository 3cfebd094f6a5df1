// Stands in for the company's server: scheduled events (list, create, get, update, delete, join, web
// meet), conference web meets and the collaboration credentials and binders (the web meets and binders
// are held by the collaboration server, see Collaboration).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.own;
import static stubserver.StubServer.str;

final class MeetingsApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MeetingsApi() {
    }

    static StubServer.Resp handle(Store s, StubServer.Req r) {
        Store.User me = r.user;
        switch (r.seg(1)) {
            case "event":
                if (!"v1".equals(r.seg(2))) {
                    break;
                }
                if ("supported".equals(r.seg(3)) && r.size() == 5 && "GET".equals(r.method)) {
                    boolean known = s.users.values().stream().anyMatch(u -> u.domain.equals(r.seg(4)));
                    return text(String.valueOf(known && !me.disabledFeatures.contains("FeatureConferenceEnhanced")));
                }
                if (own(r, 3)) {
                    return events(s, me, r);
                }
                break;
            case "conference":
                if (own(r, 2) && r.size() == 6 && "webmeet".equals(r.seg(5)) && "GET".equals(r.method)) {
                    if (me.disabledFeatures.contains("FeatureCollaboration")) {
                        return error(403, "RESPONSE_ERROR_NOT_ALLOWED");
                    }
                    String meetId = s.conferenceMeets.get(r.seg(4));
                    if (meetId == null || Collaboration.ended(meetId)) {
                        meetId = Collaboration.startMeet(s, me, null, new java.util.ArrayList<>(), "session_key");
                        s.conferenceMeets.put(r.seg(4), meetId);
                    }
                    return ok(obj("code", "RESPONSE_SUCCESS", "data", obj("meet_id", meetId)));
                }
                break;
            case "collaboration":
                if (own(r, 2)) {
                    if (me.disabledFeatures.contains("FeatureCollaboration")) {
                        return error(403, "RESPONSE_ERROR_NOT_ALLOWED");
                    }
                    return collaboration(s, me, r);
                }
                break;
            default:
                break;
        }
        return error(404, "NOT_FOUND");
    }

    private static StubServer.Resp text(String body) {
        return new StubServer.Resp(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** True when the user organizes the event or takes part in it. */
    private static boolean sees(JsonObject event, Store.User me) {
        if (me.address().equals(str(event.getAsJsonObject("organizer"), "id"))) {
            return true;
        }
        if (event.has("participants")) {
            for (JsonElement p : event.getAsJsonArray("participants")) {
                if (me.address().equals(str(p.getAsJsonObject(), "id")) || me.address().equals(str(p.getAsJsonObject(), "email"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The event, with its room on the collaboration server once its organizer has rooms or
     * collaboration on (made the first time, as meet now makes its meet): the organizer's, with the
     * event's other participants in it.
     */
    private static JsonObject room(Store s, JsonObject e) {
        Store.User organizer = s.users.get(str(e.getAsJsonObject("organizer"), "id"));
        if (str(e, "belrazoBinderId") == null && organizer != null && !(organizer.disabledFeatures.contains("FeatureRooms")
                && organizer.disabledFeatures.contains("FeatureCollaboration"))) {
            e.addProperty("belrazoBinderId", Collaboration.createRoom(s, organizer, str(e, "name"), others(s, e, organizer)));
        }
        return e;
    }

    /** The users the event's organizer shares it with: those who see it, the organizer not among them. */
    private static java.util.List<Store.User> others(Store s, JsonObject e, Store.User organizer) {
        java.util.List<Store.User> participants = new java.util.ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (sees(e, u) && u != organizer) {
                participants.add(u);
            }
        }
        return participants;
    }

    /** /api/event/v1/<d>/<u>[/firstDayOfWeek | /<id> (GET, PUT, DELETE)[/join | /webmeet]]. */
    private static StubServer.Resp events(Store s, Store.User me, StubServer.Req r) {
        if (r.size() == 5 && "GET".equals(r.method)) {
            JsonArray list = new JsonArray();
            s.events.values().stream().filter(e -> sees(e, me)).forEach(e -> list.add(room(s, e).deepCopy()));
            return ok(obj("events", list));
        }
        if (r.size() == 5 && "POST".equals(r.method)) {
            JsonObject e = r.json();
            StubServer.Resp invalid = invalidTimes(e);
            if (invalid != null) {
                return invalid;
            }
            int id = s.nextId();
            e.addProperty("id", id);
            e.add("organizer", obj("id", me.address(), "firstName", me.firstName, "lastName", me.lastName,
                    "email", me.address(), "businessPhone", me.office, "mobilePhone", me.mobile));
            e.addProperty("pincode", String.format("%06d", RANDOM.nextInt(1000000)));
            e.addProperty("dialInNumbers", s.dialInNumbers);
            e.addProperty("webmeetAllowed", !me.disabledFeatures.contains("FeatureCollaboration"));
            s.events.put(id, room(s, e));
            return ok(e);
        }
        if (r.size() == 6 && "firstDayOfWeek".equals(r.seg(5)) && "GET".equals(r.method)) {
            return text(me.firstDayOfWeek);
        }
        JsonObject e = s.events.get(Integer.parseInt(r.seg(5)));
        if (e == null || !sees(e, me) || r.size() > 7) {
            return error(404, "NOT_FOUND");
        }
        if (r.size() == 6 && "GET".equals(r.method)) {
            return ok(room(s, e));
        }
        if (r.size() == 6 && "PUT".equals(r.method)) {
            if (!me.address().equals(str(e.getAsJsonObject("organizer"), "id"))) {
                return error(403, "NOT_ORGANIZER");
            }
            JsonObject changed = r.json();
            StubServer.Resp invalid = invalidTimes(changed);
            if (invalid != null) {
                return invalid;
            }
            // What the server sets stays: id, organizer, PIN, dial-in numbers and web meet.
            for (String key : changed.keySet()) {
                if (!Arrays.asList("id", "organizer", "pincode", "dialInNumbers", "webmeetAllowed", "belrazoMeetId").contains(key)) {
                    e.add(key, changed.get(key));
                }
            }
            return ok(e);
        }
        if (r.size() == 6 && "DELETE".equals(r.method)) {
            if (!me.address().equals(str(e.getAsJsonObject("organizer"), "id"))) {
                return error(403, "NOT_ORGANIZER");
            }
            s.events.remove(e.get("id").getAsInt());
            return ok(new JsonObject());
        }
        if (r.size() == 7 && "join".equals(r.seg(6)) && "GET".equals(r.method)) {
            // The server calls the user back and puts the call into the event's conference.
            String to = r.q("answerPlace") != null && "office".equals(r.q("answerPlace")) ? me.office
                    : me.mobile != null ? me.mobile : me.office;
            JsonObject call = obj("callId", UUID.randomUUID().toString(), "type", "CONFERENCE", "user", me.address(),
                    "eventId", e.get("id").getAsInt(), "to", to, "autoAnswer", "true".equals(r.q("autoAnswer")),
                    "sipInstance", r.q("sipInstance"), "state", "RINGING");
            s.calls.put(str(call, "callId"), call);
            return ok(call);
        }
        if (r.size() == 7 && "webmeet".equals(r.seg(6)) && "GET".equals(r.method)) {
            if (!e.get("webmeetAllowed").getAsBoolean()) {
                return json(403, obj("code", "RESPONSE_ERROR_NOT_ALLOWED"));
            }
            if (str(e, "belrazoMeetId") == null || Collaboration.ended(str(e, "belrazoMeetId"))) {
                // The meet is the organizer's, with the event's other participants invited.
                Store.User organizer = s.users.getOrDefault(str(e.getAsJsonObject("organizer"), "id"), me);
                e.addProperty("belrazoMeetId", Collaboration.startMeet(s, organizer, str(e, "name"), others(s, e, organizer), "session_key"));
            }
            return ok(obj("code", "RESPONSE_SUCCESS", "data", obj("id", str(e, "belrazoMeetId"))));
        }
        return error(405, "METHOD_NOT_ALLOWED");
    }

    /** The 400 answer when the event's start or end is missing, unreadable or the end is not after the start; else null. */
    private static StubServer.Resp invalidTimes(JsonObject e) {
        try {
            if (str(e, "dateTimeStart") == null || str(e, "dateTimeEnd") == null
                    || !Instant.parse(str(e, "dateTimeEnd")).isAfter(Instant.parse(str(e, "dateTimeStart")))) {
                return invalid("dateTimeEnd");
            }
        } catch (DateTimeParseException x) {
            return invalid("dateTimeStart");
        }
        return null;
    }

    private static StubServer.Resp invalid(String field) {
        JsonArray fields = new JsonArray();
        fields.add(obj("fieldName", field, "name", field, "code", "INVALID"));
        return json(400, obj("field", fields));
    }

    /** /api/collaboration/<d>/<u>/credentials | /binder | /<binderId>/inviteteamuser | /<binderId>/addteamuser. */
    private static StubServer.Resp collaboration(Store s, Store.User me, StubServer.Req r) {
        if (r.size() == 5 && "credentials".equals(r.seg(4)) && "GET".equals(r.method)) {
            JsonArray orgs = new JsonArray();
            Set<String> domains = new LinkedHashSet<>();
            s.users.values().forEach(u -> domains.add(u.domain));
            domains.stream().filter(d -> !d.equals(me.domain))
                    .forEach(d -> orgs.add(obj("collaborationOrgId", "org-" + d, "domain", d)));
            String secret = s.orgSecrets.computeIfAbsent(me.domain, d -> UUID.randomUUID().toString());
            Collaboration.user(s, me);
            return ok(obj("clientId", "client-" + me.domain, "clientSecret", secret, "orgId", "org-" + me.domain,
                    "appUrl", r.base, "wssUrl", r.base.replace("https://", "wss://"),
                    "linkedOrganisations", obj("organisations", orgs)));
        }
        if (r.size() == 5 && "binder".equals(r.seg(4)) && "POST".equals(r.method)) {
            JsonObject body = r.json();
            String name = str(body, "name");
            if (name == null || name.trim().isEmpty()) {
                return error(400, "MISSING_NAME");
            }
            long now = System.currentTimeMillis();
            JsonArray users = new JsonArray();
            users.add(me.address());
            JsonObject binder = obj("id", Collaboration.createRoom(s, me, name, new java.util.ArrayList<>()), "name", name,
                    "revision", 1, "created_time", now, "updated_time", now,
                    "tags", body.has("tags") ? body.get("tags") : new JsonArray(), "owner", me.address(), "users", users);
            s.binders.put(str(binder, "id"), binder);
            return ok(obj("code", "RESPONSE_SUCCESS", "data", binder));
        }
        if (r.size() == 6 && ("inviteteamuser".equals(r.seg(5)) || "addteamuser".equals(r.seg(5))) && "POST".equals(r.method)) {
            JsonObject binder = s.binders.get(r.seg(4));
            if (binder == null) {
                return error(404, "RESPONSE_ERROR_NOT_FOUND");
            }
            JsonArray users = binder.getAsJsonArray("users");
            if (!users.contains(new com.google.gson.JsonPrimitive(me.address()))) {
                return error(403, "RESPONSE_ERROR_PERMISSION");
            }
            Set<String> all = new LinkedHashSet<>();
            users.forEach(u -> all.add(u.getAsString()));
            for (JsonElement e : r.json().getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject().getAsJsonObject("user");
                String who = str(u, "unique_id") != null ? str(u, "unique_id") : str(u, "email") != null ? str(u, "email") : str(u, "phone_number");
                if (who == null) {
                    return error(400, "RESPONSE_ERROR_INVALID_USER");
                }
                all.add(who);
            }
            if (all.size() > s.binderCap) {
                return json(400, obj("responseCode", 400, "code", "RESPONSE_ERROR_EXCEED_LIMIT",
                        "message", "too many participants,cap=" + s.binderCap));
            }
            java.util.List<Store.User> known = new java.util.ArrayList<>();
            s.users.values().stream().filter(u -> all.contains(u.address())).forEach(known::add);
            Collaboration.invite(s, me, r.seg(4), known);
            JsonArray updated = new JsonArray();
            all.forEach(updated::add);
            binder.add("users", updated);
            binder.addProperty("revision", binder.get("revision").getAsInt() + 1);
            binder.addProperty("updated_time", System.currentTimeMillis());
            return ok(obj("code", "RESPONSE_SUCCESS", "data", binder));
        }
        return error(404, "NOT_FOUND");
    }
}
