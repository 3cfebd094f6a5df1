package app.contacts;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's contact JSON into the contacts provider's columns. A contact list reply is
 * {"query": ..., "contact": [...]} (a single contact may come as an object instead of an array);
 * each contact carries id, firstname, lastname, company, type, preferredNumber, image and vcard
 * versions, inlist, incall, contactStatus, collaboration, phoneNumbers and its presence
 * (available, idle, note, role, capabilities, activity {id, expiration}).
 */
public class ContactJsonParser {

    /**
     * Calls back once per contact of a list reply, or once with the error when the reply is not
     * a JSON object.
     */
    public static void parseContacts(String response, ContactParseCallback callback) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray contacts = json.optJSONArray("contact");
            if (contacts == null) {
                JSONObject single = json.optJSONObject("contact");
                if (single != null) {
                    callback.onContact(toContactValues(single));
                }
                return;
            }
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.optJSONObject(i);
                if (contact != null) {
                    callback.onContact(toContactValues(contact));
                }
            }
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    /**
     * Calls back with the one contact of a contact reply (the contact itself, or wrapped in
     * "contact").
     */
    public static void parseContact(JSONObject json, ContactParseCallback callback) {
        JSONObject contact = json.optJSONObject("contact");
        callback.onContact(toContactValues(contact != null ? contact : json));
    }

    /**
     * The presence columns of a presence object, or null when it holds none of them.
     */
    public static ContentValues toContentValues(JSONObject presence) {
        ContentValues values = new ContentValues();
        putPresence(presence, values);
        return values.size() > 0 ? values : null;
    }

    private static ContentValues toContactValues(JSONObject contact) {
        ContentValues values = new ContentValues();
        putString(contact, "id", values, "id");
        putString(contact, "firstname", values, "fname");
        putString(contact, "lastname", values, "lname");
        putString(contact, "company", values, "company");
        putString(contact, "type", values, "type");
        putString(contact, "preferredNumber", values, "pnumber");
        putString(contact, "contactStatus", values, "contactStatus");
        putString(contact, "image", values, "imgver");
        putString(contact, "vcard", values, "vcaver");
        if (contact.has("inlist")) {
            values.put("inlist", contact.optBoolean("inlist"));
        }
        if (contact.has("incall")) {
            values.put("incall", contact.optBoolean("incall"));
        }
        if (contact.has("collaboration")) {
            values.put("collaboration", contact.optBoolean("collaboration"));
        }
        JSONArray phoneNumbers = contact.optJSONArray("phoneNumbers");
        if (phoneNumbers != null) {
            values.put("phoneNumbers", phoneNumbers.toString());
        }
        JSONObject presence = contact.optJSONObject("presence");
        if (presence != null) {
            putPresence(presence, values);
        }
        return values;
    }

    private static void putPresence(JSONObject presence, ContentValues values) {
        if (presence.has("available")) {
            values.put("avail", presence.optBoolean("available"));
        }
        if (presence.has("idle")) {
            values.put("idle", presence.optBoolean("idle"));
        }
        putString(presence, "note", values, "note");
        putString(presence, "role", values, "role");
        JSONArray capabilities = presence.optJSONArray("capabilities");
        if (capabilities != null) {
            StringBuilder caps = new StringBuilder();
            for (int i = 0; i < capabilities.length(); i++) {
                if (i > 0) {
                    caps.append(',');
                }
                caps.append(capabilities.optString(i));
            }
            values.put("caps", caps.toString());
        }
        JSONObject activity = presence.optJSONObject("activity");
        if (activity != null) {
            putString(activity, "id", values, "act_id");
            putString(activity, "expiration", values, "act_exp");
        }
    }

    private static void putString(JSONObject json, String key, ContentValues values, String column) {
        if (json.has(key) && !json.isNull(key)) {
            values.put(column, json.optString(key));
        }
    }
}
