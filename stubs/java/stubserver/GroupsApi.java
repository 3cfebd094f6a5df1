// Stands in for the company's server: distribution (ACD) groups with their agents, agent log in
// and log out, and the group call log with its handled state, assignment and notes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

final class GroupsApi {
    private static final List<String> STATES = Arrays.asList("UNHANDLED", "INPROGRESS", "HANDLED");

    private GroupsApi() {
    }

    /**
     * /api/user/distgroup/<d>[/<groupId>[/agents/<agent> | /calllog]] and
     * /api/user/distgroup/<d>/calllog/<itemId>.
     */
    static StubServer.Resp handle(Store s, StubServer.Req r) {
        Store.User me = r.user;
        String domain = r.seg(3);
        if (r.size() == 4 && "GET".equals(r.method)) {
            JsonArray list = new JsonArray();
            for (Store.Group g : s.groups.values()) {
                if (g.domain.equals(domain) && member(g, me)) {
                    list.add(group(s, g, me));
                }
            }
            return ok(obj("group", list));
        }
        if (r.size() == 6 && "calllog".equals(r.seg(4)) && "PUT".equals(r.method)) {
            return updateItem(s, me, r);
        }
        if (r.size() < 5) {
            return error(404, "NOT_FOUND");
        }
        int id = Integer.parseInt(r.seg(4));
        Store.Group g = s.groups.get(id);
        if (r.size() == 6 && "calllog".equals(r.seg(5)) && "GET".equals(r.method) && (id == -1 || (g != null && member(g, me)))) {
            return ok(log(s, me, domain, id, r));
        }
        if (g == null || !g.domain.equals(domain) || !member(g, me)) {
            return error(404, "NOT_FOUND");
        }
        if (r.size() == 5 && "GET".equals(r.method)) {
            return ok(group(s, g, me));
        }
        if (r.size() == 7 && "agents".equals(r.seg(5)) && "PUT".equals(r.method)) {
            String agent = r.seg(6);
            if (!g.agents.contains(agent)) {
                return error(404, "NOT_AN_AGENT");
            }
            if (!agent.equals(me.address()) && !g.supervisors.contains(me.address())) {
                return error(403, "NOT_A_SUPERVISOR");
            }
            if ("true".equals(r.q("loggedIn"))) {
                g.loggedIn.add(agent);
            } else if ("false".equals(r.q("loggedIn"))) {
                g.loggedIn.remove(agent);
            } else {
                return error(400, "MISSING_LOGGEDIN");
            }
            return ok(group(s, g, me));
        }
        return error(405, "METHOD_NOT_ALLOWED");
    }

    private static boolean member(Store.Group g, Store.User me) {
        return g.agents.contains(me.address()) || g.supervisors.contains(me.address());
    }

    /** The group as its member sees it: roles, own log in state, statistics and agents. */
    private static JsonObject group(Store s, Store.Group g, Store.User me) {
        JsonArray roles = new JsonArray();
        if (g.agents.contains(me.address())) {
            roles.add(obj("role", "agent"));
        }
        if (g.supervisors.contains(me.address())) {
            roles.add(obj("role", "supervisor"));
        }
        JsonArray agents = new JsonArray();
        for (String a : g.agents) {
            Store.User u = s.users.get(a);
            agents.add(obj("id", a, "firstName", u == null ? a : u.firstName, "lastName", u == null ? "" : u.lastName,
                    "displayName", u == null ? a : u.displayName(), "loggedIn", g.loggedIn.contains(a)));
        }
        long waiting = s.groupLog.stream().filter(i -> i.get("groupId").getAsInt() == g.id
                && "UNHANDLED".equals(str(i.getAsJsonObject("handledStatus"), "state"))).count();
        return obj("id", g.id, "name", g.name, "groupName", g.name, "domain", g.domain, "number", g.number,
                "nightMode", g.nightMode, "loggedIn", g.loggedIn.contains(me.address()), "roles", roles,
                "statistics", obj("callCount", waiting, "agentCount", g.agents.size(), "freeAgentCount", g.loggedIn.size()),
                "agents", agents);
    }

    /** Log items of one group, or of all the user's groups for -1, newest first, paged after afterItemId. */
    private static JsonObject log(Store s, Store.User me, String domain, int id, StubServer.Req r) {
        List<JsonObject> items = new ArrayList<>();
        // The counts of the log the query selects, whatever the item type asked for.
        java.util.Map<String, Integer> counts = new java.util.HashMap<>();
        for (JsonObject i : s.groupLog) {
            Store.Group g = s.groups.get(i.get("groupId").getAsInt());
            String type = r.q("itemType");
            String assigned = r.q("assignedTo");
            String caller = r.q("callerNumber");
            JsonObject handled = i.getAsJsonObject("handledStatus");
            if (g != null && g.domain.equals(domain) && member(g, me) && (id == -1 || g.id == id)
                    && (caller == null || caller.equals(str(i, "callerNumber")))
                    && (assigned == null || (handled.has("agent") && assigned.equals(str(handled.getAsJsonObject("agent"), "id"))))) {
                counts.merge(str(i, "itemType"), 1, Integer::sum);
                if (type == null || "ALL".equals(type) || type.equals(str(i, "itemType"))) {
                    items.add(i);
                }
            }
        }
        items.sort((a, b) -> str(b, "startTime").compareTo(str(a, "startTime")));
        String after = r.q("afterItemId");
        if (after != null) {
            int at = -1;
            for (int n = 0; n < items.size(); n++) {
                if (after.equals(str(items.get(n), "itemId"))) {
                    at = n;
                }
            }
            items = items.subList(at + 1, items.size());
        }
        int limit = r.q("limit") == null ? items.size() : Integer.parseInt(r.q("limit"));
        JsonArray out = new JsonArray();
        items.subList(0, Math.min(limit, items.size())).forEach(i -> out.add(i.deepCopy()));
        int answered = counts.getOrDefault("ANSWERED", 0), missed = counts.getOrDefault("MISSED", 0);
        int forwarded = counts.getOrDefault("FORWARDED", 0);
        return obj("item", out, "total", answered + missed + forwarded, "answered", answered, "missed", missed,
                "forwarded", forwarded);
    }

    /** PUT .../calllog/<itemId>?agent&assigned with {state, note}: updates the handled status. */
    private static StubServer.Resp updateItem(Store s, Store.User me, StubServer.Req r) {
        JsonObject item = null;
        for (JsonObject i : s.groupLog) {
            if (r.seg(5).equals(str(i, "itemId"))) {
                item = i;
            }
        }
        Store.Group g = item == null ? null : s.groups.get(item.get("groupId").getAsInt());
        if (g == null || !member(g, me)) {
            return error(404, "NOT_FOUND");
        }
        JsonObject body = r.json();
        String state = str(body, "state");
        String agent = r.q("agent");
        // The agent picker sends the user name alone, meaning the user of the path's domain.
        if (agent != null && !agent.contains("@")) {
            agent = agent + "@" + r.seg(3);
        }
        if ((state != null && !STATES.contains(state)) || (agent != null && !g.agents.contains(agent))) {
            return error(400, "INVALID_UPDATE");
        }
        JsonObject handled = item.getAsJsonObject("handledStatus");
        if (state != null) {
            handled.addProperty("state", state);
        }
        if (agent != null && "true".equals(r.q("assigned"))) {
            Store.User u = s.users.get(agent);
            handled.add("agent", obj("id", agent, "name", u == null ? agent : u.displayName()));
        } else if (agent != null && "false".equals(r.q("assigned"))) {
            handled.remove("agent");
        }
        if (body.has("note")) {
            handled.addProperty("note", str(body, "note"));
            item.addProperty("noteIncluded", str(body, "note") != null && !str(body, "note").isEmpty());
        }
        handled.addProperty("timeStamp", StubServer.now());
        return ok(item);
    }
}
