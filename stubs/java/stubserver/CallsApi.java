// Stands in for the company's server: callback calls, HTTP initiated transfers, cancelling an
// incoming VoIP call on one device, and the communication log with voicemail streams and
// voicemail callbacks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.own;
import static stubserver.StubServer.str;

final class CallsApi {
    private static final List<String> TRANSFER_TYPES = Arrays.asList("ATTENDED_TRANSFER", "BLIND_TRANSFER");

    private CallsApi() {
    }

    static StubServer.Resp handle(Store s, StubServer.Req r) {
        Store.User me = r.user;
        if ("communicationlog".equals(r.seg(1)) && own(r, 2)) {
            return log(s, me, r);
        }
        if (r.size() == 6 && "mvoip".equals(r.seg(3)) && "sip-instances".equals(r.seg(4)) && "DELETE".equals(r.method)) {
            JsonObject call = s.calls.get(r.seg(2));
            if (call == null || !call.has("sipInstances")
                    || !call.getAsJsonArray("sipInstances").remove(new com.google.gson.JsonPrimitive(r.seg(5)))) {
                return error(404, "NOT_FOUND");
            }
            return ok(call);
        }
        if ("current".equals(r.seg(2)) && own(r, 3) && r.size() == 7 && "POST".equals(r.method)) {
            String place = r.seg(5);
            String from = "mobile".equals(place) ? me.mobile : "office".equals(place) ? me.office : null;
            if (from == null) {
                return error(400, "UNKNOWN_ANSWER_PLACE");
            }
            if (!DiversionApi.validNumber(r.seg(6))) {
                return error(400, "INVALID_NUMBER");
            }
            return ok(callback(s, me, from, r.seg(6), "true".equals(r.q("callback-via-gsm"))));
        }
        if (own(r, 2) && "transfer".equals(r.seg(4))) {
            JsonObject current = null;
            for (JsonObject t : s.transfers.values()) {
                if (me.address().equals(str(t, "user"))) {
                    current = t;
                }
            }
            if (r.size() == 5 && "GET".equals(r.method)) {
                return current == null ? error(404, "NO_TRANSFER") : ok(current);
            }
            if (r.size() == 5 && "POST".equals(r.method)) {
                JsonArray fields = new JsonArray();
                String destination = r.q("destination");
                if (!TRANSFER_TYPES.contains(r.q("transferType"))) {
                    fields.add(obj("name", "transferType", "code", "INVALID_TRANSFER_TYPE"));
                }
                if (destination == null || (!DiversionApi.validNumber(destination) && !s.users.containsKey(destination))) {
                    fields.add(obj("name", "destination", "code", "INVALID_DESTINATION"));
                }
                if (current != null) {
                    fields.add(obj("name", "transferId", "code", "TRANSFER_EXISTS"));
                }
                if (fields.size() > 0) {
                    return json(400, obj("field", fields));
                }
                String id = UUID.randomUUID().toString();
                JsonObject t = obj("id", id, "user", me.address(), "transferType", r.q("transferType"),
                        "destination", destination, "created", StubServer.now());
                s.transfers.put(id, t);
                return ok(obj("transferId", obj("id", id)));
            }
            if (r.size() == 6 && "DELETE".equals(r.method)) {
                JsonObject t = s.transfers.get(r.seg(5));
                if (t == null || !me.address().equals(str(t, "user"))) {
                    return error(404, "NO_TRANSFER");
                }
                s.transfers.remove(r.seg(5));
                return ok(new JsonObject());
            }
        }
        return error(404, "NOT_FOUND");
    }

    /** Places a callback: the server rings the user at from, then connects it to number. */
    private static JsonObject callback(Store s, Store.User me, String from, String number, boolean viaGsm) {
        JsonObject call = obj("callId", UUID.randomUUID().toString(), "type", "CALLBACK", "user", me.address(),
                "from", from, "to", number, "viaGsm", viaGsm, "state", "RINGING");
        // No phone is rung in this stub; the callback exists only as this record in s.calls with
        // state RINGING.
        s.calls.put(str(call, "callId"), call);
        String contact = null;
        String name = null;
        for (Store.User u : s.users.values()) {
            if (AccountApi.digits(number).equals(AccountApi.digits(u.office)) || AccountApi.digits(number).equals(AccountApi.digits(u.mobile))) {
                contact = u.address();
                name = u.displayName();
            }
        }
        me.addLogItem("OUTGOING_CALL", number, contact, name);
        return call;
    }

    /** /api/communicationlog/<d>/<u>[/<itemId>[/stream | /callback]]. */
    private static StubServer.Resp log(Store s, Store.User me, StubServer.Req r) {
        if (r.size() == 6 && "stream".equals(r.seg(5)) && "GET".equals(r.method)) {
            byte[] audio = s.audio.get(r.seg(4));
            return audio == null || item(me, r.seg(4)) == null ? error(404, "NO_AUDIO") : new StubServer.Resp(200, "audio/mpeg", audio);
        }
        if (r.size() == 6 && "callback".equals(r.seg(5)) && "POST".equals(r.method)) {
            JsonObject item = item(me, r.seg(4));
            if (item == null || !"VOICEMAIL".equals(str(item, "itemType"))) {
                return error(404, "NOT_FOUND");
            }
            // The server rings the user's mobile and plays the voicemail.
            JsonObject call = obj("callId", UUID.randomUUID().toString(), "type", "VOICEMAIL_CALLBACK", "user", me.address(),
                    "to", me.mobile != null ? me.mobile : me.office, "itemId", r.seg(4), "state", "RINGING");
            // No phone is rung and no voicemail is played in this stub; only the call record is
            // stored.
            s.calls.put(str(call, "callId"), call);
            return ok(call);
        }
        if (r.size() > 5) {
            return error(404, "NOT_FOUND");
        }
        List<JsonObject> items = new ArrayList<>(me.commLog);
        items.sort((a, b) -> str(b, "startTime").compareTo(str(a, "startTime")));
        List<String> types = r.qs("itemType");
        items.removeIf(i -> !types.isEmpty() && !types.contains(str(i, "itemType")));
        if ("GET".equals(r.method) && r.size() == 4) {
            String contact = r.q("contactId");
            // since and olderThan name an item by its itemId (the app's newest or oldest row): the
            // items logged after it, or before it.
            int since = at(me, r.q("since"), -1);
            int olderThan = at(me, r.q("olderThan"), me.commLog.size());
            items.removeIf(i -> (contact != null && !contact.equals(str(i, "contactId")))
                    || me.commLog.indexOf(i) <= since || me.commLog.indexOf(i) >= olderThan);
            JsonArray out = new JsonArray();
            out.add(obj("general", true, "hintCount", items.size(), "flushCache", false));
            int limit = r.q("limit") == null ? items.size() : Integer.parseInt(r.q("limit"));
            for (JsonObject i : items.subList(0, Math.min(limit, items.size()))) {
                JsonObject c = i.deepCopy();
                String path = r.base + "/api/communicationlog/" + me.domain + "/" + me.name + "/" + str(i, "itemId");
                if (s.audio.containsKey(str(i, "itemId"))) {
                    c.addProperty("url", path + "/stream");
                }
                if ("VOICEMAIL".equals(str(i, "itemType"))) {
                    c.addProperty("click2CallUri", path + "/callback");
                }
                out.add(c);
            }
            return ok(obj("item", out));
        }
        // PUT marks and DELETE removes: the item in the path, the itemId values, the items up to
        // untilItemId, or all items of the given types.
        List<JsonObject> chosen = new ArrayList<>();
        List<String> ids = r.qs("itemId");
        JsonObject until = r.q("untilItemId") == null ? null : item(me, r.q("untilItemId"));
        for (JsonObject i : items) {
            if (r.size() == 5 ? r.seg(4).equals(str(i, "itemId"))
                    : !ids.isEmpty() ? ids.contains(str(i, "itemId"))
                    : until != null ? str(i, "startTime").compareTo(str(until, "startTime")) <= 0
                    : r.q("untilItemId") == null && !types.isEmpty()) {
                chosen.add(i);
            }
        }
        if ("PUT".equals(r.method)) {
            for (JsonObject i : chosen) {
                if ("true".equals(r.q("isSeen"))) {
                    i.addProperty("isSeen", true);
                }
                if ("true".equals(r.q("isPlayed"))) {
                    i.addProperty("isPlayed", true);
                }
            }
            return ok(obj("updated", chosen.size()));
        }
        if ("DELETE".equals(r.method)) {
            for (Iterator<JsonObject> it = me.commLog.iterator(); it.hasNext(); ) {
                JsonObject i = it.next();
                if (chosen.contains(i)) {
                    it.remove();
                    s.audio.remove(str(i, "itemId"));
                }
            }
            return ok(obj("deleted", chosen.size()));
        }
        return error(405, "METHOD_NOT_ALLOWED");
    }

    /** Where the item of this itemId stands in the log (oldest first), or orElse when none is named or known. */
    private static int at(Store.User me, String itemId, int orElse) {
        JsonObject i = itemId == null ? null : item(me, itemId);
        return i == null ? orElse : me.commLog.indexOf(i);
    }

    private static JsonObject item(Store.User me, String id) {
        for (JsonObject i : me.commLog) {
            if (id.equals(str(i, "itemId"))) {
                return i;
            }
        }
        return null;
    }
}
