package app.history.sync;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a communication log page from the server, {"item": [...]}, into rows of the history
 * table (comhistory). The page's control entry ({"general": true, "hintCount": n, "flushCache":
 * b}) is passed on with those keys so CommHistorySync can tell whether more pages exist; every
 * other entry becomes the item's columns: itemId, itemType, contactId, number, displayName,
 * startTime, isSeen, isPlayed and hidden as "true"/"false", and data1 the duration, data2 the call
 * item the entry belongs to, data4 the recording's stream URL, data5 whether it was played, data6
 * the voicemail's call-back URI.
 */
class CallerIdDefs {

    private CallerIdDefs() {
    }

    static ArrayList<ContentValues> parseHistoryItems(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        JSONArray items = root.optJSONArray("item");
        if (items == null) {
            items = new JSONArray();
            JSONObject single = root.optJSONObject("item");
            if (single != null) {
                items.put(single);
            }
        }
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>(items.length());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ContentValues values = new ContentValues();
            if (item.optBoolean("general", false)) {
                values.put("general", true);
                if (item.has("hintCount")) {
                    values.put("hintCount", item.getInt("hintCount"));
                }
                if (item.has("flushCache")) {
                    values.put("flushCache", String.valueOf(item.optBoolean("flushCache")));
                }
            } else {
                putString(item, "itemId", values, "itemId");
                putString(item, "itemType", values, "itemType");
                putString(item, "contactId", values, "contactId");
                putString(item, "number", values, "number");
                putString(item, "displayName", values, "displayName");
                putString(item, "startTime", values, "startTime");
                putBoolean(item, "isSeen", values, "isSeen");
                putBoolean(item, "isPlayed", values, "isPlayed");
                putBoolean(item, "isPlayed", values, "data5");
                putBoolean(item, "hidden", values, "hidden");
                putString(item, "duration", values, "data1");
                putString(item, "callItemId", values, "data2");
                putString(item, "url", values, "data4");
                putString(item, "click2CallUri", values, "data6");
            }
            rows.add(values);
        }
        return rows;
    }

    private static void putString(JSONObject item, String key, ContentValues values, String column) {
        if (item.has(key) && !item.isNull(key)) {
            values.put(column, item.optString(key));
        }
    }

    private static void putBoolean(JSONObject item, String key, ContentValues values, String column) {
        if (item.has(key) && !item.isNull(key)) {
            values.put(column, String.valueOf(item.optBoolean(key)));
        }
    }
}
