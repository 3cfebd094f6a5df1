/*
 * Drives call transfers through a REST resource under the calls base URI, sharing the
 * application's Volley request queue. startTransfer POSTs to transfer with type and destination as
 * query parameters and returns the server's transfer id, checkExists GETs the transfer collection
 * and reports presence from the status, and cancelTransfer DELETEs transfer/{id}. Each method
 * reports a missing base URI synchronously as error 0 with an empty message. Results arrive
 * through the three callback interfaces declared at the end.
 */
package com.evrizo.mobile.android;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.VolleyManager;
import app.network.JsonBodyRequest;
import app.network.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferManager2 {
    private String tag = "HttpInitiatedTransferManager";
    private static TransferManager2 instance;

    private TransferManager2() {

    }

    /**
     * Builds base/transfer/{transferId}; appendPath encodes the id as one segment, so a slash
     * inside it cannot add a path level.
     */
    private Uri buildTransferUri(String transferId) {
        Uri base = ApiUrls.getCallsUri();
        if (base == null) return  null;

        Uri.Builder builder = base.buildUpon();

        builder.appendPath("transfer");
        builder.appendPath(transferId);

        return builder.build();
    }

    /**
     * Builds base/transfer, the collection that checkExists queries.
     */
    private Uri buildBaseUri() {
        Uri base = ApiUrls.getCallsUri();
        if (base == null) return  null;

        Uri.Builder builder = base.buildUpon();

        builder.appendPath("transfer");

        return builder.build();
    }

    /**
     * ATTENDED_TRANSFER and BLIND_TRANSFER are sent as their enum names; any other type is
     * replaced by the FeatureTransfer setting, read as an ordinal into TransferType.values().
     * Example: a stored 0, or an unset setting, picks the first constant. The stored value must be
     * a valid ordinal or the array lookup throws. appendQueryParameter encodes the destination, so
     * a + in a phone number is sent as %2B.
     */
    private Uri buildCreateUri(String phone, AppSettings.TransferType type) {
        Uri base = ApiUrls.getCallsUri();
        if (base == null) return  null;

        Uri.Builder builder = base.buildUpon();

        builder.appendPath("transfer");

        String name = "";
        switch (type) {
            case ATTENDED_TRANSFER:
            case BLIND_TRANSFER:
                name = type.name();
                break;
            default:
                int val = AppSettings.getInstance().getInt(AppSettings.SettingKey.FeatureTransfer, 0);
                name = AppSettings.TransferType.values()[val].name();
                break;
        }

        builder.appendQueryParameter("transferType", name);
        builder.appendQueryParameter("destination", phone);

        return builder.build();
    }

    /**
     * Lazily creates the single stateless instance on first call.
     */
    public static TransferManager2 getInstance() {
        if (instance == null) {
            instance = new TransferManager2();
        }

        return instance;
    }

    /**
     * Any successful reply counts as a cancel; the response body is ignored.
     */
    public void cancelTransfer(String id, final TransferResultCallback callback) {
        Uri uri = buildTransferUri(id);
        if (uri == null) {
            callback.onError(0, "");
            return;
        }
        String url = uri.toString();

        StringRequest request = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Status is 0 when the error has no network response.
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
     * A successful GET means a transfer exists and a 404 means none does; every other failure,
     * including no response at all with status 0, goes to onError.
     */
    public void checkExists(final TransferExistsCallback callback) {
        Uri uri = buildBaseUri();
        if (uri == null) {
            callback.onError(0, "");
            return;
        }
        String url = uri.toString();

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onExistsChecked(true);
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
                        if (sc == 404) {
                            callback.onExistsChecked(false);
                        } else {
                            callback.onError(sc, msg);
                        }
                    }
                }
        );

        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
    }

    /**
     * Parameters travel in the query string, so the POST body is an empty JSON object. The reply
     * must hold a transferId object; its id is read with optString, so a missing id yields an
     * empty string.
     */
    public void startTransfer(String target, AppSettings.TransferType type, final TransferIdCallback callback) {
        Uri uri = buildCreateUri(target, type);
        if (uri == null) {
            callback.onError(0, "");
            return;
        }
        String url = uri.toString();

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.POST, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String id = response.optJSONObject("transferId")
                                .optString("id");
                        callback.onTransferId(id);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int sc = 0;
                        if (error != null && error.networkResponse != null) {
                            sc = error.networkResponse.statusCode;
                        }
                        String msg =  VolleyManager.parseErrorBody(error);
                        // Only the code of the first element in the error body's field array is
                        // passed on; onError gets an empty string when the body is not JSON, has
                        // no field array or that code is empty, and the raw body is dropped.
                        String codeMsg = "";
                        try {
                            JSONObject obj = new JSONObject(msg);
                            JSONArray fields = obj.optJSONArray("field");
                            if (fields != null && fields.length() > 0) {
                                String code = fields.getJSONObject(0).optString("code", null);
                                if (!TextUtils.isEmpty(code)) {
                                    codeMsg = code;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(sc, codeMsg);
                    }
                }
        );

        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);
    }

    /**
     * Result of cancelTransfer; onError receives status 0 and an empty message when no base URI is
     * set.
     */
    public interface TransferResultCallback {
        void onSuccess();
        void onError(int sc, String msg);
    }

    /**
     * Result of checkExists; onExistsChecked(false) stands for a 404, not for a failure.
     */
    public interface TransferExistsCallback {
        void onExistsChecked(boolean exists);
        void onError(int sc, String msg);
    }

    /**
     * Result of startTransfer; the onError message is the first field code from the error body, or
     * empty.
     */
    public interface TransferIdCallback {
        void onTransferId(String id);
        void onError(int sc, String msg);
    }
}
