package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON text to plain maps and lists. */
public final class JSONUtil {
    private static final String TAG = "JSONUtil";

    private JSONUtil() {
    }

    /**
     * The JSON object in the text as a map: nested objects become maps, arrays lists, JSON null
     * null, numbers and strings and booleans stay themselves. Null when the text is not an object.
     */
    public static Map<String, Object> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "parse: " + e.getMessage());
            return null;
        }
    }

    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(object.opt(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrap(array.opt(i)));
        }
        return list;
    }

    private static Object unwrap(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            return toList((JSONArray) v);
        }
        return v == JSONObject.NULL ? null : v;
    }
}
