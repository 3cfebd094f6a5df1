// Stands in for the company's server: the contact list and search, buddy list, personal
// contacts, contact status, contact info (contact, avatar, vCard, presence, directory fields) and
// the scheduled presence calendar.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import static stubserver.StubServer.error;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.own;
import static stubserver.StubServer.str;

final class ContactsApi {
    private static final List<String> STATUSES = Arrays.asList("FAVORITE", "CONTACT", "VIP", "BLOCKED");

    private ContactsApi() {
    }

    static StubServer.Resp handle(Store s, StubServer.Req r) {
        Store.User me = r.user;
        String svc = r.seg(1);
        if ("buddy_list".equals(svc) && r.size() == 5 && own(r, 2)) {
            return setInList(s, me, r.seg(4), "POST".equals(r.method), r.method);
        }
        if ("personal_contacts".equals(svc) && "user".equals(r.seg(2)) && own(r, 3)) {
            if (r.size() == 5 && "POST".equals(r.method)) {
                JsonObject c = r.json();
                String first = str(c, "firstname");
                if (first == null || first.isEmpty()) {
                    return error(400, "MISSING_FIRSTNAME");
                }
                String id = "pc" + s.nextId() + "@" + me.domain;
                c.addProperty("id", id);
                c.addProperty("type", "PERSONAL");
                if (!c.has("preferredNumber") && c.has("phoneNumbers") && c.getAsJsonArray("phoneNumbers").size() > 0) {
                    c.add("preferredNumber", c.getAsJsonArray("phoneNumbers").get(0).getAsJsonObject().get("phoneNumber"));
                }
                me.personalContacts.put(id, c);
                return ok(s.contactOf(c, me));
            }
            if (r.size() == 6 && "DELETE".equals(r.method)) {
                if (me.personalContacts.remove(r.seg(5)) == null) {
                    return error(404, "NOT_FOUND");
                }
                me.contactStatus.remove(r.seg(5));
                return ok(new JsonObject());
            }
        }
        if ("list".equals(r.seg(2)) && own(r, 3)) {
            if (r.size() == 5 && "GET".equals(r.method)) {
                return ok(list(s, me, r.q("query"), "true".equals(r.q("dontIncludeFnrs"))));
            }
            if (r.size() == 6 && ("PUT".equals(r.method) || "DELETE".equals(r.method))) {
                return setInList(s, me, r.seg(5), "PUT".equals(r.method), r.method);
            }
        }
        if ("update".equals(r.seg(2)) && own(r, 3) && r.size() == 6 && "POST".equals(r.method)) {
            String status = str(r.json(), "contactStatus");
            JsonObject c = s.contactById(r.seg(5), me);
            if (c == null) {
                return error(404, "NOT_FOUND");
            }
            if (!STATUSES.contains(status)) {
                return error(400, "INVALID_STATUS");
            }
            me.contactStatus.put(r.seg(5), status);
            return ok(s.contactById(r.seg(5), me));
        }
        if ("info".equals(r.seg(2)) && me.domain.equals(r.seg(3)) && r.size() >= 5) {
            return info(s, r, me);
        }
        if ("v1".equals(r.seg(2)) && "info".equals(r.seg(3))) {
            if (r.is("api", "contacts", "v1", "info", "timezones") && "GET".equals(r.method)) {
                JsonArray zones = new JsonArray();
                new TreeSet<>(ZoneId.getAvailableZoneIds()).forEach(zones::add);
                return ok(obj("timezones", zones));
            }
            if (r.size() >= 7 && me.domain.equals(r.seg(4)) && "presence".equals(r.seg(6))) {
                return schedule(s, r, me);
            }
        }
        return error(404, "NOT_FOUND");
    }

    private static StubServer.Resp setInList(Store s, Store.User me, String id, boolean add, String method) {
        if (!"POST".equals(method) && !"PUT".equals(method) && !"DELETE".equals(method)) {
            return error(405, "METHOD_NOT_ALLOWED");
        }
        if (s.contactById(id, me) == null) {
            return error(404, "NOT_FOUND");
        }
        if (add) {
            me.list.add(id);
        } else {
            me.list.remove(id);
        }
        return ok(s.contactById(id, me));
    }

    /** The user's list, or with a query the matching directory users, groups and personal contacts. */
    private static JsonObject list(Store s, Store.User me, String query, boolean noFnrs) {
        JsonArray out = new JsonArray();
        if (query == null || query.isEmpty()) {
            for (String id : me.list) {
                JsonObject c = s.contactById(id, me);
                if (c != null && !(noFnrs && id.endsWith("@fnr"))) {
                    out.add(c);
                }
            }
            for (JsonObject p : me.personalContacts.values()) {
                out.add(s.contactOf(p, me));
            }
            return obj("query", "", "contact", out);
        }
        for (Store.User u : s.users.values()) {
            if (u != me && u.domain.equals(me.domain)
                    && matches(query, u.firstName, u.lastName, u.displayName(), u.address(), u.office, u.mobile)) {
                out.add(s.contactOf(u, me));
            }
        }
        if (!noFnrs) {
            for (Store.Group g : s.groups.values()) {
                if (g.domain.equals(me.domain) && matches(query, g.name, g.number)) {
                    out.add(s.contactOf(g, me));
                }
            }
        }
        for (JsonObject p : me.personalContacts.values()) {
            if (matches(query, str(p, "firstname"), str(p, "lastname"), str(p, "company"), str(p, "preferredNumber"))) {
                out.add(s.contactOf(p, me));
            }
        }
        return obj("query", query, "contact", out);
    }

    private static boolean matches(String query, String... values) {
        String q = query.toLowerCase(Locale.ROOT);
        String digits = AccountApi.digits(query);
        for (String v : values) {
            if (v != null && (v.toLowerCase(Locale.ROOT).contains(q)
                    || (digits.length() > 2 && AccountApi.digits(v).contains(digits)))) {
                return true;
            }
        }
        return false;
    }

    /** /api/contacts/info/<d>/<id>[/image|/vcard|/presence|/fields]. */
    private static StubServer.Resp info(Store s, StubServer.Req r, Store.User me) {
        String id = r.seg(4);
        String part = r.size() == 6 ? r.seg(5) : "";
        Store.User u = s.users.get(id);
        JsonObject contact = s.contactById(id, me);
        if (contact == null || r.size() > 6) {
            return error(404, "NOT_FOUND");
        }
        switch (part) {
            case "":
                return "GET".equals(r.method) ? ok(contact) : error(405, "METHOD_NOT_ALLOWED");
            case "image":
                if (u == null || u.photo == null) {
                    return error(404, "NO_IMAGE");
                }
                return new StubServer.Resp(200, "image/jpeg", u.photo);
            case "vcard":
                return ok(vcard(u, contact));
            case "presence":
                if (u == null) {
                    return error(404, "NO_PRESENCE");
                }
                if ("GET".equals(r.method)) {
                    return ok(s.presenceOf(u, me));
                }
                if (!"PUT".equals(r.method)) {
                    return error(405, "METHOD_NOT_ALLOWED");
                }
                if (u != me) {
                    return error(403, "FORBIDDEN");
                }
                return setPresence(s, me, r.json(), "true".equals(r.q("forcePremappedDiversion")));
            case "fields":
                if (u != me) {
                    return error(403, "FORBIDDEN");
                }
                if ("PUT".equals(r.method)) {
                    for (JsonElement e : r.json().getAsJsonArray("field")) {
                        JsonObject f = me.fields.get(str(e.getAsJsonObject(), "id"));
                        if (f == null) {
                            return error(400, "UNKNOWN_FIELD");
                        }
                        if (!f.get("editable").getAsBoolean()) {
                            return error(403, "FIELD_NOT_EDITABLE");
                        }
                    }
                    for (JsonElement e : r.json().getAsJsonArray("field")) {
                        JsonObject f = me.fields.get(str(e.getAsJsonObject(), "id"));
                        f.addProperty("currentValue", str(e.getAsJsonObject(), "requestedValue"));
                    }
                    me.vcardVersion++;
                }
                JsonArray fields = new JsonArray();
                me.fields.values().forEach(f -> fields.add(f.deepCopy()));
                return ok(obj("field", fields));
            default:
                return error(404, "NOT_FOUND");
        }
    }

    /** Merges a presence document into the user's presence, checking activity, expiration and role. */
    static StubServer.Resp setPresence(Store s, Store.User me, JsonObject body, boolean forceDiversion) {
        JsonObject activity = null;
        if (body.has("activity")) {
            JsonObject a = body.getAsJsonObject("activity");
            JsonObject conf = s.activity(str(a, "id"));
            if (conf == null) {
                return invalid("activity", "INVALID_ACTIVITY");
            }
            String exp = str(a, "expiration");
            if (exp == null || exp.isEmpty()) {
                exp = "never";
            }
            if (!"never".equals(exp)) {
                try {
                    Instant.parse(exp);
                } catch (DateTimeParseException e) {
                    return invalid("expiration", "INVALID_EXPIRATION");
                }
            }
            activity = obj("id", str(conf, "id"), "expiration", exp,
                    "available", a.has("available") ? a.get("available").getAsBoolean() : conf.get("available").getAsBoolean());
        }
        String role = str(body, "role");
        if (role != null && !role.isEmpty() && !"null".equals(role) && !hasId(s.roles, role)) {
            return invalid("role", "INVALID_ROLE");
        }
        if (activity != null) {
            me.presence.add("activity", activity);
            String mapped = me.activityDiversion.get(str(activity, "id"));
            if (forceDiversion && mapped != null) {
                me.diversionNumber = mapped;
            }
        }
        if (role != null) {
            me.presence.addProperty("role", "null".equals(role) ? "" : role);
        }
        if (body.has("note")) {
            me.presence.addProperty("note", str(body, "note") == null ? "" : str(body, "note"));
        }
        if (body.has("idle")) {
            me.presence.addProperty("idle", body.get("idle").getAsBoolean());
        }
        return ok(s.presenceOf(me, me));
    }

    private static StubServer.Resp invalid(String name, String code) {
        return json(400, obj("validationResult", obj("field", obj("name", name, "code", code))));
    }

    static boolean hasId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The VcardDTO of a contact: the vCard text in content and its parts in Description. */
    private static JsonObject vcard(Store.User u, JsonObject contact) {
        JsonArray tels = new JsonArray();
        StringBuilder text = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        String first = str(contact, "firstname") == null ? "" : str(contact, "firstname");
        String last = str(contact, "lastname") == null ? "" : str(contact, "lastname");
        text.append("N:").append(last).append(";").append(first).append(";;;\r\n");
        text.append("FN:").append((first + " " + last).trim()).append("\r\n");
        JsonObject description = new JsonObject();
        if (u != null) {
            addTel(tels, text, "work,voice", u.office);
            addTel(tels, text, "work,cell,voice", u.mobile);
            addTel(tels, text, "work,voice", u.secondLine);
            text.append("EMAIL;TYPE=work:").append(u.address()).append("\r\n");
            description.add("email", obj("type", "work", "value", u.address()));
            JsonArray emails = new JsonArray();
            emails.add(obj("type", "work", "value", u.address()));
            description.add("emails", emails);
            if (u.company != null || u.title != null) {
                text.append("ORG:").append(u.company == null ? "" : u.company).append("\r\n");
                text.append("TITLE:").append(u.title == null ? "" : u.title).append("\r\n");
                description.add("organization", obj("name", u.company, "title", u.title));
            }
            JsonArray fields = new JsonArray();
            u.fields.values().forEach(f -> fields.add(obj("id", str(f, "id"), "label", str(f, "label"), "value", str(f, "currentValue"))));
            description.add("fields", fields);
        } else if (contact.has("phoneNumbers")) {
            for (JsonElement e : contact.getAsJsonArray("phoneNumbers")) {
                JsonObject p = e.getAsJsonObject();
                addTel(tels, text, str(p, "type") == null ? "voice" : str(p, "type"), str(p, "phoneNumber"));
            }
        } else {
            addTel(tels, text, "work,voice", str(contact, "preferredNumber"));
        }
        description.add("tels", tels);
        text.append("END:VCARD\r\n");
        return obj("id", str(contact, "id"), "content", text.toString(), "Description", description);
    }

    private static void addTel(JsonArray tels, StringBuilder text, String type, String number) {
        if (number != null && !number.isEmpty()) {
            tels.add(obj("type", type, "value", number));
            text.append("TEL;TYPE=").append(type).append(":").append(number).append("\r\n");
        }
    }

    /** /api/contacts/v1/info/<d>/<uid>/presence[/<presenceId>]: the scheduled presence calendar. */
    private static StubServer.Resp schedule(Store s, StubServer.Req r, Store.User me) {
        Store.User owner = s.users.get(r.seg(5));
        if (owner == null || r.size() > 8) {
            return error(404, "NOT_FOUND");
        }
        boolean mine = owner == me;
        if (r.size() == 7 && "GET".equals(r.method)) {
            Instant from = r.q("startDate") == null ? null : Instant.parse(r.q("startDate"));
            Instant to = r.q("endDate") == null ? null : Instant.parse(r.q("endDate"));
            JsonArray out = new JsonArray();
            for (JsonObject e : owner.presenceEvents.values()) {
                Instant start = Instant.parse(str(e, "dt-start"));
                Instant end = Instant.parse(str(e, "dt-end"));
                JsonObject recur = e.has("recur") ? e.getAsJsonObject("recur") : null;
                if (recur != null && str(recur, "until") != null) {
                    end = Instant.parse(str(recur, "until"));
                } else if (recur != null) {
                    end = Instant.MAX;
                }
                if ((to == null || start.isBefore(to)) && (from == null || end.isAfter(from))) {
                    out.add(withAccess(e, mine));
                }
            }
            return ok(obj("presence", out, "calendar-sync-status", "calendar-sync-not-enabled"));
        }
        if (!mine) {
            return error(403, "FORBIDDEN");
        }
        if (r.size() == 7 && "POST".equals(r.method)) {
            JsonObject e = r.json();
            StubServer.Resp bad = checkEvent(s, e);
            if (bad != null) {
                return bad;
            }
            e.addProperty("presenceId", UUID.randomUUID().toString());
            e.addProperty("deleted", false);
            if (!e.has("source")) {
                e.addProperty("source", "INTERNAL");
            }
            owner.presenceEvents.put(str(e, "presenceId"), e);
            return ok(withAccess(e, true));
        }
        JsonObject old = r.size() == 8 ? owner.presenceEvents.get(r.seg(7)) : null;
        if (old == null) {
            return error(404, "NOT_FOUND");
        }
        if ("PUT".equals(r.method)) {
            JsonObject e = old.deepCopy();
            for (Map.Entry<String, JsonElement> f : r.json().entrySet()) {
                e.add(f.getKey(), f.getValue());
            }
            e.addProperty("presenceId", r.seg(7));
            StubServer.Resp bad = checkEvent(s, e);
            if (bad != null) {
                return bad;
            }
            owner.presenceEvents.put(r.seg(7), e);
            return ok(withAccess(e, true));
        }
        if ("DELETE".equals(r.method)) {
            owner.presenceEvents.remove(r.seg(7));
            return ok(new JsonObject());
        }
        return error(405, "METHOD_NOT_ALLOWED");
    }

    private static StubServer.Resp checkEvent(Store s, JsonObject e) {
        List<String> missing = new ArrayList<>();
        try {
            if (str(e, "dt-start") == null || str(e, "dt-end") == null
                    || !Instant.parse(str(e, "dt-end")).isAfter(Instant.parse(str(e, "dt-start")))) {
                missing.add("dt-end");
            }
        } catch (DateTimeParseException x) {
            missing.add("dt-start");
        }
        if (str(e, "activity") != null && s.activity(str(e, "activity")) == null) {
            missing.add("activity");
        }
        if (missing.isEmpty()) {
            return null;
        }
        JsonArray fields = new JsonArray();
        missing.forEach(m -> fields.add(obj("name", m, "code", "INVALID")));
        return json(400, obj("field", fields));
    }

    private static JsonObject withAccess(JsonObject e, boolean mine) {
        JsonObject c = e.deepCopy();
        c.addProperty("futurePresenceAccess", mine ? "WRITE" : "READ");
        c.addProperty("modifiable", mine);
        return c;
    }
}
