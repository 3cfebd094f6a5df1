// Stands in for the company's server: the activity-scoped diversion number, the call diversion
// rules per line, the activity to diversion number mappings and the presence shortcuts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.own;
import static stubserver.StubServer.str;

final class DiversionApi {
    private static final List<String> RULE_TYPES = Arrays.asList("CFWD_ALL", "CFWD_ON_BUSY_IN_CALL", "CFWD_ON_BUSY",
            "CFWD_NO_ANSWER", "CFWD_UNREACHABLE", "CFWD_NO_ANSWER_OR_UNREACHABLE", "CFWD_ON_BUSY_OR_UNREACHABLE",
            "CFWD_ON_BUSY_IN_CALL_OR_UNREACHABLE");

    private DiversionApi() {
    }

    static StubServer.Resp handle(Store s, StubServer.Req r) {
        Store.User me = r.user;
        String svc = r.seg(1);
        if ("diversion".equals(svc) && own(r, 2)) {
            return r.size() == 4 ? number(me, r) : rules(me, r);
        }
        if ("activitydiversionmapping".equals(svc) && own(r, 2) && "POST".equals(r.method)) {
            JsonArray list = r.size() == 4 ? r.json().getAsJsonArray("diversion-mapping")
                    : arrayOf(obj("activityId", r.seg(4), "phoneNumber", str(r.json(), "phoneNumber")));
            Map<String, String> mappings = new LinkedHashMap<>();
            for (JsonElement e : list) {
                String act = str(e.getAsJsonObject(), "activityId");
                String number = str(e.getAsJsonObject(), "phoneNumber");
                if (s.activity(act) == null || (number != null && !number.isEmpty() && !validNumber(number))) {
                    return error(400, "INVALID_MAPPING");
                }
                mappings.put(act, number);
            }
            if (r.size() == 4) {
                me.activityDiversion.clear();
            }
            mappings.forEach((act, number) -> {
                if (number == null || number.isEmpty()) {
                    me.activityDiversion.remove(act);
                } else {
                    me.activityDiversion.put(act, number);
                }
            });
            return r.size() == 4 ? ok(mappings(me)) : ok(obj("activityId", r.seg(4), "phoneNumber", me.activityDiversion.get(r.seg(4))));
        }
        if ("activitydiversionmapping".equals(svc) && own(r, 2) && r.size() == 4 && "GET".equals(r.method)) {
            return ok(mappings(me));
        }
        if ("presence".equals(svc) && "shortcut".equals(r.seg(2)) && own(r, 3)) {
            return shortcuts(s, me, r);
        }
        return error(404, "NOT_FOUND");
    }

    private static JsonArray arrayOf(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static boolean validNumber(String number) {
        return number.matches("\\+?[0-9 ()\\-]+") && AccountApi.digits(number).length() > 1;
    }

    private static JsonObject mappings(Store.User me) {
        JsonArray list = new JsonArray();
        me.activityDiversion.forEach((act, number) -> list.add(obj("activityId", act, "phoneNumber", number)));
        return obj("diversion-mapping", list);
    }

    /** /api/diversion/<d>/<u>: GET, POST ?phoneNumber&activityScoped, DELETE the diversion number. */
    private static StubServer.Resp number(Store.User me, StubServer.Req r) {
        switch (r.method) {
            case "GET":
                break;
            case "POST":
                String number = r.q("phoneNumber");
                if (number == null || !validNumber(number)) {
                    return error(400, "INVALID_NUMBER");
                }
                me.diversionNumber = number;
                break;
            case "DELETE":
                me.diversionNumber = null;
                break;
            default:
                return error(405, "METHOD_NOT_ALLOWED");
        }
        return ok(obj("diversion-number", me.diversionNumber));
    }

    /** /api/diversion/<d>/<u>/rules[/<line>[/<ruleType>]]. */
    private static StubServer.Resp rules(Store.User me, StubServer.Req r) {
        if (!"rules".equals(r.seg(4)) || r.size() > 7) {
            return error(404, "NOT_FOUND");
        }
        if ("GET".equals(r.method) && r.size() <= 6) {
            JsonObject d = diversion(me, r.size() == 6 ? r.seg(5) : null);
            return d.getAsJsonArray("userDiversionLineRules").size() == 0 && r.size() == 6 ? error(404, "NO_SUCH_LINE") : ok(d);
        }
        if ("PUT".equals(r.method) && r.size() == 5) {
            JsonArray lines = r.json().getAsJsonArray("userDiversionLineRules");
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                if (lineNumber(me, str(line, "lineOrderType")) == null) {
                    return error(400, "NO_SUCH_LINE");
                }
                for (JsonElement rule : line.getAsJsonArray("userDiversionRules")) {
                    String number = str(rule.getAsJsonObject(), "phoneNumber");
                    if (!RULE_TYPES.contains(str(rule.getAsJsonObject(), "diversionRoutingRulesType"))
                            || number == null || !validNumber(number)) {
                        return error(400, "INVALID_RULE");
                    }
                }
            }
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                Map<String, String> rules = me.diversionRules.computeIfAbsent(str(line, "lineOrderType"), k -> new LinkedHashMap<>());
                for (JsonElement rule : line.getAsJsonArray("userDiversionRules")) {
                    rules.put(str(rule.getAsJsonObject(), "diversionRoutingRulesType"), str(rule.getAsJsonObject(), "phoneNumber"));
                }
            }
            return ok(diversion(me, null));
        }
        if ("DELETE".equals(r.method) && r.size() == 7) {
            Map<String, String> rules = me.diversionRules.get(r.seg(5));
            if (rules == null || rules.remove(r.seg(6)) == null) {
                return error(404, "NO_SUCH_RULE");
            }
            return ok(diversion(me, null));
        }
        return error(405, "METHOD_NOT_ALLOWED");
    }

    private static String lineNumber(Store.User me, String lineOrderType) {
        return "PRIMARY".equals(lineOrderType) ? me.office : "SECONDARY".equals(lineOrderType) ? me.secondLine : null;
    }

    /** The Diversion document: the user's lines with their rules; only the line named by order type or number when given. */
    private static JsonObject diversion(Store.User me, String only) {
        JsonArray lines = new JsonArray();
        for (String lot : new String[]{"PRIMARY", "SECONDARY"}) {
            String number = lineNumber(me, lot);
            if (number == null || (only != null && !only.equals(lot) && !only.equals(number))) {
                continue;
            }
            // Every rule type is listed; the ones not set carry no number.
            JsonArray rules = new JsonArray();
            Map<String, String> set = me.diversionRules.getOrDefault(lot, new LinkedHashMap<>());
            RULE_TYPES.forEach(type -> rules.add(obj(
                    "lineNumber", number, "lineOrderType", lot, "lineType", "OFFICE", "phoneNumber", set.get(type),
                    "diversionRoutingRulesType", type)));
            lines.add(obj("lineNumber", number, "lineOrderType", lot, "lineType", "OFFICE", "userDiversionRules", rules));
        }
        return obj("user", obj("domain", me.domain, "userid", me.name), "userDiversionLineRules", lines);
    }

    /** /api/presence/shortcut/<d>/<u>[/<id>]: presence shortcuts, listed by order. */
    private static StubServer.Resp shortcuts(Store s, Store.User me, StubServer.Req r) {
        if (r.size() == 5 && "GET".equals(r.method)) {
            List<JsonObject> all = new ArrayList<>(me.shortcuts.values());
            all.sort((a, b) -> Integer.compare(a.has("order") ? a.get("order").getAsInt() : 0, b.has("order") ? b.get("order").getAsInt() : 0));
            JsonArray list = new JsonArray();
            all.forEach(list::add);
            return ok(obj("presenceShortcut", list));
        }
        if ((r.size() == 5 && "POST".equals(r.method)) || (r.size() == 6 && "PUT".equals(r.method))) {
            JsonObject sc = r.json();
            if (r.size() == 6 && !me.shortcuts.containsKey(r.seg(5))) {
                return error(404, "NOT_FOUND");
            }
            String name = str(sc, "name");
            String number = str(sc, "diversionPhoneNumber");
            if (name == null || name.isEmpty() || s.activity(str(sc, "activityId")) == null
                    || (number != null && !number.isEmpty() && !validNumber(number))) {
                return error(400, "INVALID_SHORTCUT");
            }
            String id = r.size() == 6 ? r.seg(5) : String.valueOf(s.nextId());
            sc.addProperty("id", id);
            if (!sc.has("order")) {
                sc.addProperty("order", me.shortcuts.size());
            }
            me.shortcuts.put(id, sc);
            return ok(sc);
        }
        if (r.size() == 6 && "DELETE".equals(r.method)) {
            return me.shortcuts.remove(r.seg(5)) == null ? error(404, "NOT_FOUND") : ok(new JsonObject());
        }
        return error(405, "METHOD_NOT_ALLOWED");
    }
}
