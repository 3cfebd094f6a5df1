/*
 * Reads and updates the signed-in user's directory fields over HTTP through the shared Volley
 * request queue and turns the JSON replies into DirectoryField objects. fetchFields sends a GET
 * with a lang query parameter, updateField sends a PUT carrying one field's requested value, and
 * both build the same user@domain/fields path and route a successful reply through parseFields.
 * Failures reach the callback as an HTTP status, 0 when there is none, plus the message from
 * VolleyManager.parseErrorBody. getFieldTitle separately turns raw field names into display
 * titles.
 */
package com.evrizo.mobile.android;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import callbacks.DirectoryFieldsCallback;

import app.network.VolleyManager;
import app.network.JsonBodyRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryFieldsManager {
    private final String tag = "DirectoryFieldsManager";
    private static DirectoryFieldsManager instance;

    private DirectoryFieldsManager() {

    }

    /**
     * Returns null when no contacts info base URI is set, and callers report that as error 0.
     * Otherwise it appends user@domain and fields as two path segments, each encoded by
     * appendPath; with includeLang the current locale name is added as the lang query parameter.
     */
    private Uri buildFieldsUri(boolean includeLang) {
        Uri base = ApiUrls.getContactsInfoUri();
        if (base == null) {
            return null;
        }

        Uri uri = base.buildUpon()
                .appendPath(ApiUrls.getUserName() + "@" + ApiUrls.getUserDomain())
                .appendPath("fields")
                .build();

        if (includeLang) {
            uri = uri.buildUpon()
                    .appendQueryParameter("lang", AppUtils.getLocaleName())
                    .build();
        }

        return uri;
    }

    /**
     * Builds {"field":[{"id":fieldId,"requestedValue":value}]}, the one-element array shape that
     * parseFields also accepts. If a put throws, the trace is printed and the result may be null
     * or lack the field array.
     */
    private JSONObject buildRequestBody(String fieldId, String value) {
        JSONObject root = null;
        try {
            JSONObject fieldObj = new JSONObject();
            fieldObj.put("id", fieldId);
            fieldObj.put("requestedValue", value);

            JSONArray fieldArray = new JSONArray();
            fieldArray.put(fieldObj);

            root = new JSONObject();
            root.put("field", fieldArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Lazily creates the single stateless instance on first call.
     */
    public static DirectoryFieldsManager getInstance() {

        if (instance == null) {
            instance = new DirectoryFieldsManager();
        }

        return instance;
    }

    /**
     * A missing base URI fails synchronously with status 0 and no request is queued. Any
     * successful reply goes through parseFields, so a reply in an unrecognized shape gives
     * onSuccess an empty list.
     */
    public void fetchFields(final DirectoryFieldsCallback callback) {
        Uri uri = buildFieldsUri(true);
        if (uri == null) {
            callback.onError(0, "Contacts info URI unavailable");
            return;
        }
        String url = uri.toString();

        JSONObject body = new JSONObject();

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(parseFields(response));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Status stays 0 when the error carries no network response, such as a
                        // timeout or no connection.
                        int sc = 0;
                        if (error != null && error.networkResponse != null) {
                            sc = error.networkResponse.statusCode;
                        }
                        String msg = VolleyManager.parseErrorBody(error);
                        callback.onError(sc, msg);
                    }
                }
        );

        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
    }

    /**
     * Maps raw names that start with field to localized titles: field7 becomes field_title
     * formatted with 7, a bare field becomes detail_field_title, and a name without the prefix,
     * such as phone or myfield, is returned unchanged. The ^ anchor makes only a leading field
     * count, and raw must not be null.
     */
    public String getFieldTitle(String raw) {
        String titleAfterPrefix = raw.replaceFirst("^field", "");

        if (TextUtils.equals(raw, titleAfterPrefix)) {
            return raw;
        }

        if (TextUtils.isEmpty(titleAfterPrefix)) {
            return EvrizoApplication.getInstance().getString(R.string.detail_field_title);
        }

        return EvrizoApplication.getInstance().getString(R.string.field_title, titleAfterPrefix);
    }

    /**
     * Accepts three reply shapes, checked in this order: {"fields":[...]},
     * {"fields":{"field":[...]}} and {"field":[...]}. Any other shape yields an empty list, never
     * null. root must not be null.
     */
    public ArrayList<DirectoryField> parseFields(JSONObject root) {
        ArrayList<DirectoryField> fields = new ArrayList<DirectoryField>();

        try {
            JSONArray fieldsArr = root.optJSONArray("fields");
            if (fieldsArr != null) {
                for (int i = 0; i < fieldsArr.length(); i++) {
                    fields.add(parseField(fieldsArr.getJSONObject(i)));
                }
            } else {
                if (root.optJSONObject("fields") != null) {
                    JSONObject fieldsObj = root.optJSONObject("fields");
                    JSONArray singleFields = null;

                    if (fieldsObj != null) {
                        singleFields = fieldsObj.optJSONArray("field");
                    }

                    if (singleFields != null){
                        for (int i = 0; i < singleFields.length(); i++) {
                            fields.add(parseField(singleFields.getJSONObject(i)));
                        }
                    }
                } else {
                    if (root.optJSONArray("field") != null) {
                        JSONArray arr = root.optJSONArray("field");
                        for (int i = 0; i < arr.length(); i++) {
                            fields.add(parseField(arr.getJSONObject(i)));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException, for example an array element that is not an object, stops parsing
            // but keeps the fields added before it.
            e.printStackTrace();
        }

        return fields;
    }

    /**
     * Copies keys onto a DirectoryField: id to id, currentValue to subtitle, requestedValue to
     * number, label to title and editable to visible. Absent keys leave the defaults, and a null
     * obj gives an empty field. editable is read as a string, so JSON true or "TRUE" yields true
     * and anything else false. If a read throws, setters already run keep their values.
     */
    public DirectoryField parseField(JSONObject obj) {
        DirectoryField field = new DirectoryField();
        if (obj != null) {
            try {
                if (obj.has("id")) {
                    field.setId(obj.getString("id"));
                }

                if (obj.has("currentValue")) {
                    String tmp = obj.getString("currentValue");
                    field.setSubtitle(new String(tmp.getBytes(), StandardCharsets.UTF_8));
                }

                if (obj.has("requestedValue")) {
                    String tmp = obj.getString("requestedValue");
                    field.setNumber(new String(tmp.getBytes(), StandardCharsets.UTF_8));
                }

                if (obj.has("label")) {
                    String tmp = obj.getString("label");
                    field.setTitle(new String(tmp.getBytes(), StandardCharsets.UTF_8));
                }

                if (obj.has("editable")) {
                    field.setVisible(Boolean.parseBoolean(obj.getString("editable")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return field;
    }

    /**
     * Sends a PUT without the lang parameter to the same fields path, with the body from
     * buildRequestBody. onSuccess runs only when the reply parses to at least one field; an empty
     * or unrecognized reply invokes neither callback.
     */
    public void updateField(String fieldId, String value, final DirectoryFieldsCallback callback) {
        Uri uri = buildFieldsUri(false);
        if (uri == null) {
            callback.onError(0, "Contacts info URI unavailable");
            return;
        }
        String url = uri.toString();

        JSONObject body = buildRequestBody(fieldId, value);

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.PUT, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<DirectoryField> list = parseFields(response);
                        if (list != null && list.size() > 0) {
                            // The reply is parsed a second time here, so onSuccess receives a new
                            // list equal to the one checked above.
                            callback.onSuccess(parseFields(response));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int sc = 0;
                        if (error != null && error.networkResponse != null) {
                            sc = error.networkResponse.statusCode;
                        }
                        String msg = VolleyManager.parseErrorBody(error);
                        callback.onError(sc, msg);
                    }
                }
        );

        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
    }
}
