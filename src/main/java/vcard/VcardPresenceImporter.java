package vcard;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.evrizo.mobile.android.contacts.json.VcardParserCallbackAPI3;
import com.evrizo.mobile.android.providers.ContactsProvider;

import org.json.JSONObject;

/**
 * Stores the user's presence document in the personal presence rows of the contacts provider:
 * type 5 the activity (data1 id, data2 1 when available, data3 expiration), type 4 the note and
 * type 6 the role (data1). Other rows, such as the vCard sync row 999, stay.
 */
public final class VcardPresenceImporter {

    private static final String[] PRESENCE_TYPES = {"4", "5", "6"};

    private VcardPresenceImporter() {
    }

    /**
     * presence is {activity: {id, expiration, available}, note, role}.
     */
    public static void importPresence(JSONObject presence, VcardParserCallbackAPI3 callback,
            ContentResolver resolver) {
        resolver.delete(ContactsProvider.PERSONAL_PRESENCE_URI, "type IN (?, ?, ?)", PRESENCE_TYPES);
        JSONObject activity = presence.optJSONObject("activity");
        if (activity != null && !activity.isNull("id")) {
            ContentValues values = new ContentValues();
            values.put("type", 5);
            values.put("data1", activity.optString("id"));
            values.put("data2", activity.optBoolean("available", true) ? 1 : 0);
            values.put("data3", activity.isNull("expiration") ? null : activity.optString("expiration"));
            resolver.insert(ContactsProvider.PERSONAL_PRESENCE_URI, values);
        }
        insertText(resolver, 4, presence, "note");
        insertText(resolver, 6, presence, "role");
        resolver.notifyChange(ContactsProvider.PERSONAL_PRESENCE_URI, null);
        callback.onParseFinished();
    }

    private static void insertText(ContentResolver resolver, int type, JSONObject presence, String key) {
        if (presence.isNull(key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data1", presence.optString(key));
        resolver.insert(ContactsProvider.PERSONAL_PRESENCE_URI, values);
    }
}
