// Stands in for the company's server: device activation (SMS code and password with two-factor
// code), the mobile user config, VoIP settings, caller ids (user lines) and the user photo.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.own;
import static stubserver.StubServer.str;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> DEVICE_TYPES = Arrays.asList("MOBILE_IPAD", "MOBILE_IPHONE", "MOBILE_ANDROID", "SOFTPHONE");

    private AccountApi() {
    }

    /**
     * /api/device/activation?uid&instanceId&deviceType: GET sends an SMS code to the mobile number
     * uid, POST with activationCode activates with it. POST .../basic with password and
     * verificationCode activates a user by name; a two-factor user first gets 401 and a code.
     */
    static StubServer.Resp activation(Store s, StubServer.Req r) {
        String uid = r.q("uid");
        String instanceId = r.q("instanceId");
        String deviceType = r.q("deviceType");
        if (!"activation".equals(r.seg(2)) || r.size() > 4 || (r.size() == 4 && !"basic".equals(r.seg(3)))) {
            return error(404, "NOT_FOUND");
        }
        if (uid == null || uid.isEmpty() || instanceId == null || instanceId.isEmpty() || !DEVICE_TYPES.contains(deviceType)) {
            return error(400, "BAD_REQUEST");
        }
        if (r.size() == 4) {
            if (!"POST".equals(r.method)) {
                return error(405, "METHOD_NOT_ALLOWED");
            }
            Store.User u = userByLogin(s, uid);
            if (u == null || u.password == null || !u.password.equals(r.q("password"))) {
                return error(403, "INVALID_CREDENTIALS");
            }
            if (u.twoFactor) {
                String code = r.q("verificationCode");
                if (code == null || code.isEmpty()) {
                    u.verificationCode = code();
                    // The two-factor code is not delivered to the user in this stub; it is only
                    // printed to standard output.
                    System.out.println("stub server: verification code for " + u.address() + ": " + u.verificationCode);
                    return error(401, "VERIFICATION_CODE_REQUIRED");
                }
                if (!code.equals(u.verificationCode)) {
                    return error(401, "INVALID_VERIFICATION_CODE");
                }
                u.verificationCode = null;
            }
            return ok(activate(s, r, u, instanceId, deviceType));
        }
        Store.User u = userByMobile(s, uid);
        if (u == null) {
            return error(404, "UNKNOWN_NUMBER");
        }
        if ("GET".equals(r.method)) {
            if (u.activationCode == null) {
                u.activationCode = code();
            }
            // No SMS is sent in this stub; the activation code is only printed to standard output,
            // and the same code is printed again on each GET until a POST uses it.
            System.out.println("stub server: SMS to " + u.mobile + ": activation code " + u.activationCode);
            return ok(obj("uid", uid, "codeSent", true));
        }
        if (!"POST".equals(r.method)) {
            return error(405, "METHOD_NOT_ALLOWED");
        }
        if (u.activationCode == null || !u.activationCode.equals(r.q("activationCode"))) {
            return error(400, "INVALID_ACTIVATION_CODE");
        }
        u.activationCode = null;
        return ok(activate(s, r, u, instanceId, deviceType));
    }

    /** Makes a new ticket for the device, replacing the ticket it had; answers DeviceActivationInfo. */
    private static JsonObject activate(Store s, StubServer.Req r, Store.User u, String instanceId, String deviceType) {
        s.devices.values().removeIf(d -> d.user.equals(u.address()) && d.instanceId.equals(instanceId));
        String ticket = UUID.randomUUID().toString().replace("-", "");
        s.devices.put(ticket, new Store.Device(ticket, u.address(), instanceId, deviceType));
        return obj("userId", u.name, "domain", u.domain, "ticket", ticket, "baseUrl", r.base);
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static Store.User userByLogin(Store s, String uid) {
        for (Store.User u : s.users.values()) {
            if (u.address().equalsIgnoreCase(uid) || u.name.equalsIgnoreCase(uid)) {
                return u;
            }
        }
        return null;
    }

    static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    private static Store.User userByMobile(Store s, String uid) {
        for (Store.User u : s.users.values()) {
            if (u.mobile != null && digits(u.mobile).equals(digits(uid))) {
                return u;
            }
        }
        return null;
    }

    /** /api/mobile/config, /api/mobile/voip/settings/<sip instance>, /api/user/line/<d>/<u>[/status], /api/user/info/<d>/<u>/photo. */
    static StubServer.Resp handle(Store s, StubServer.Req r) {
        Store.User u = r.user;
        if (r.is("api", "mobile", "config") && "GET".equals(r.method)) {
            return ok(config(s, u));
        }
        if (r.size() == 5 && "voip".equals(r.seg(2)) && "settings".equals(r.seg(3)) && "PUT".equals(r.method)) {
            JsonObject body = r.json();
            JsonObject settings = obj("pn-uri", str(body, "pn-uri"),
                    "disable-incoming-voip-call", body.has("disable-incoming-voip-call") && body.get("disable-incoming-voip-call").getAsBoolean());
            u.voipSettings.put(r.seg(4), settings);
            return ok(settings);
        }
        if ("line".equals(r.seg(2)) && own(r, 3)) {
            List<JsonObject> lines = lines(s, u);
            if (r.size() == 5 && "GET".equals(r.method)) {
                JsonArray all = new JsonArray();
                lines.forEach(all::add);
                return ok(obj("line", all));
            }
            if (r.size() == 6 && "status".equals(r.seg(5)) && "GET".equals(r.method)) {
                return ok(active(lines));
            }
            if (r.size() == 6 && "status".equals(r.seg(5)) && "PUT".equals(r.method)) {
                JsonObject body = r.json();
                String key = str(body, "type") + "/" + (body.has("groupId") ? body.get("groupId").getAsInt() : 0);
                for (JsonObject line : lines) {
                    if (key(line).equals(key)) {
                        u.callerId = key;
                        return ok(active(lines(s, u)));
                    }
                }
                return error(400, "UNKNOWN_CALLER_ID");
            }
        }
        if (r.size() == 6 && "info".equals(r.seg(2)) && own(r, 3) && "photo".equals(r.seg(5)) && "PUT".equals(r.method)) {
            if (r.body.length == 0) {
                return error(400, "EMPTY_PHOTO");
            }
            u.photo = r.body;
            u.imageVersion++;
            return ok(obj("image", u.imageVersion));
        }
        return error(404, "NOT_FOUND");
    }

    /** The UserconfigDTO of the user. */
    private static JsonObject config(Store s, Store.User u) {
        JsonArray features = new JsonArray();
        for (String f : Store.SERVED_FEATURES) {
            features.add(obj("name", f, "enabled", !u.disabledFeatures.contains(f)));
        }
        for (String f : Store.UNSERVED_FEATURES) {
            features.add(obj("name", f, "enabled", false));
        }
        if (u.drateRixUrl != null) {
            features.add(obj("name", "DrateRixURL", "value", u.drateRixUrl, "enabled", true));
        }
        JsonArray places = new JsonArray();
        if (u.mobile != null) {
            places.add(obj("id", "mobile", "name", "Mobile"));
        }
        if (u.office != null) {
            places.add(obj("id", "office", "name", "Office"));
        }
        JsonArray fields = new JsonArray();
        u.fields.values().forEach(f -> fields.add(obj("id", str(f, "id"), "label", str(f, "label"))));
        JsonObject userconfig = obj("activities", obj("activity", s.activities.deepCopy()),
                "answerplaces", obj("answerplace", places), "callrouting-enabled", true,
                "defaultPresenceState", str(s.defaultActivity(), "id"), "fallbackToDefaultPresenceState", true,
                "fields", obj("field", fields), "roles", obj("role", s.roles.deepCopy()),
                "sms-allowed", u.mobile != null, "topics-enabled", false);
        return obj("userId", u.name, "domain", u.domain, "displayName", u.displayName(), "phoneNumber", u.mobile,
                "serverVersion", "3.5", "callControlPrefix", "", "emergency-number", new JsonArray(),
                "expiry", obj("downloadDate", StubServer.now(), "homeInterval", "3600", "roamingInterval", "3600"),
                "features", obj("feature", features), "userconfig", userconfig);
    }

    /** The caller ids the user may present: anonymous, office, mobile and each ACD group it is an agent of. */
    static List<JsonObject> lines(Store s, Store.User u) {
        List<JsonObject> lines = new ArrayList<>();
        if (u.office != null) {
            lines.add(obj("groupId", 0, "type", "OFFICE_FIXED", "number", u.office, "name", u.displayName()));
        }
        if (u.mobile != null) {
            lines.add(obj("groupId", 0, "type", "OFFICE_MOBILE", "number", u.mobile, "name", u.displayName()));
        }
        for (Store.Group g : s.groups.values()) {
            if (g.agents.contains(u.address())) {
                lines.add(obj("groupId", g.id, "type", "ACD", "number", g.number, "name", g.name));
            }
        }
        lines.add(obj("groupId", 0, "type", "ANONYMOUS", "number", "", "name", ""));
        String activeKey = u.callerId;
        if (activeKey == null || lines.stream().noneMatch(l -> key(l).equals(u.callerId))) {
            activeKey = key(lines.get(0));
        }
        for (JsonObject line : lines) {
            line.addProperty("active", key(line).equals(activeKey));
        }
        return lines;
    }

    private static String key(JsonObject line) {
        return str(line, "type") + "/" + line.get("groupId").getAsInt();
    }

    private static JsonObject active(List<JsonObject> lines) {
        return lines.stream().filter(l -> l.get("active").getAsBoolean()).findFirst().orElse(new JsonObject());
    }
}
