// Stands in for the company's server's link to the collaboration server: the rooms and web meets the
// company's server makes for its users are held by the collaboration server, which is the embedded
// SDK core's stand-in here (the two stand for one backend), reached in this process.
package stubserver;

import com.belrazo.isdk.core.MxRequestDispatcher;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Collaboration {
    private Collaboration() {
    }

    /**
     * The user's id on the collaboration server (the one the app signs in as: its address in the
     * org of its domain), created with its names when new; the org's dial-in numbers and their places are the
     * server's.
     */
    static String user(Store s, Store.User u) {
        JsonResponse login = request(null, null, "USER_LOGIN", "unique_id", u.address(), "org_id", "org-" + u.domain,
                "first_name", u.firstName, "last_name", u.lastName, "email", u.address(), "phone_number", u.mobile);
        String userId = login.getDatas().stringValueWithKey("user_id");
        List<String> numbers = new ArrayList<>();
        List<String> places = new ArrayList<>();
        for (String n : s.dialInNumbers.split(",")) {
            numbers.add("\"" + n.trim() + "\"");
        }
        for (String p : s.dialInPlaces.split(",")) {
            places.add("\"" + p.trim() + "\"");
        }
        java.util.Map<String, Object> cap = new java.util.LinkedHashMap<>();
        cap.put("telephone_numbers", "[" + numbers + "," + places + "]");
        request(userId, null, "SET_ORG_GROUP_CAP", "group_id", "org-" + u.domain, "group_cap", cap);
        return userId;
    }

    /** A room of the owner with the users (addresses of the server's users); its binder id. */
    static String createRoom(Store s, Store.User owner, String name, List<Store.User> users) {
        JsonResponse created = request(user(s, owner), null, "CREATE_BOARD", "name", name, "is_conversation", false,
                "user_ids", ids(s, users));
        return created.getDatas().stringValueWithKey("board_id");
    }

    /** Adds the users to the owner's room. */
    static void invite(Store s, Store.User inviter, String binderId, List<Store.User> users) {
        request(user(s, inviter), binderId, "BOARD_INVITE", "user_ids", ids(s, users));
    }

    /**
     * A web meet of the organizer with the participants, started in the organizer's personal room for them
     * to join; its key: board_id (the meet's id) or session_key (the id it is joined with).
     */
    static String startMeet(Store s, Store.User organizer, String name, List<Store.User> participants, String key) {
        JsonResponse started = request(user(s, organizer), null, "MEET_START", "name", name,
                "user_ids", ids(s, participants), "is_personal_room", true);
        return started.getDatas().stringValueWithKey(key);
    }

    /** True when the meet joined with the session key has ended (a new start opens it again). */
    static boolean ended(String sessionKey) {
        MxStore store = MxStore.getInstance();
        for (String id : store.objectIds("binder")) {
            if (sessionKey.equals(store.value(id, null, "session_key"))) {
                Object ended = store.value(id, null, "meet_ended_time");
                return ended instanceof Number && ((Number) ended).longValue() > 0;
            }
        }
        return false;
    }

    private static List<String> ids(Store s, List<Store.User> users) {
        List<String> ids = new ArrayList<>();
        for (Store.User u : users) {
            ids.add(user(s, u));
        }
        return ids;
    }

    private static JsonResponse request(String userId, String objectId, String type, Object... data) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            req.addDataItem((String) data[i], data[i + 1]);
        }
        JsonResponse response = MxRequestDispatcher.serve(userId, req);
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            throw new IllegalStateException(type + ": " + response.getErrorCode() + " " + response.getErrorDescription());
        }
        return response;
    }
}
