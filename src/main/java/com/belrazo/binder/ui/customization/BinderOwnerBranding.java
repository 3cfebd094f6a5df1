/*
 * Asks the server about the organization group that owns a binder: its capabilities, and whether
 * it has a partner. Both calls send a JsonRequest through the SDK and report back through an
 * Interactor.Callback. Each request gets a fresh random id, and results arrive asynchronously in
 * the response listener. fetchOwnerCap flattens the group_cap object into a string-keyed map of
 * booleans, BinderMemberPrivileges and an optional tag map. fetchOwnerPartner yields a single
 * boolean.
 */
package com.belrazo.binder.ui.customization;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import util.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BinderOwnerBranding {
    private final static String logTag = BinderOwnerBranding.class.getSimpleName();

    /**
     * Holds only static helpers, so no instances are made.
     */
    private BinderOwnerBranding() {
    }

    /**
     * A null or empty userId fails at once with error 404 and sends no request. Otherwise userId
     * is sent as group_id, and the request's object id is the signed-in SDK user.
     */
    public static void fetchOwnerCap(String userId, final Interactor.Callback<Map<String, Object>> listener) {
        if (!StringUtils2.isEmpty(userId)) {
            // Filled inside the response callback and handed to onCompleted. It stays empty when
            // the response has no data or no group_cap, and that is still reported as success.
            final Map<String, Object> cap = new HashMap<>();
            String requestId = UUID.randomUUID().toString();
            JsonRequest request = new JsonRequest("GET_ORG_GROUP_CAP");
            request.setRequestId(requestId);
            request.setObjectId(SdkFactory.getBinderSdk().getUserId());
            request.addDataItem("group_id", userId);
            Log.i(logTag, "fetchOrgCap: req={}", request);
            SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    Log.i(logTag, "onResponse: response={}", response);

                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            JsonResponseData group_cap = data.dataWithKey("group_cap");
                            if (group_cap != null) {
                                cap.put("has_branding", group_cap.boolValueWithKey("has_branding"));
                                cap.put("has_board_owner_delegate", group_cap.boolValueWithKey("has_board_owner_delegate"));
                                cap.put("is_board_delegate_option_enabled", group_cap.boolValueWithKey("is_board_delegate_option_enabled"));
                                cap.put("hide_belrazo_logo", group_cap.boolValueWithKey("hide_belrazo_logo"));
                                cap.put("has_sip", group_cap.boolValueWithKey("has_sip"));
                                // Each privilege level is read as a long and wrapped in
                                // BinderMemberPrivileges.
                                cap.put("board_owner_privileges", new BinderMemberPrivileges(group_cap.longValueWithKey("board_owner_privileges")));
                                cap.put("board_editor_privileges", new BinderMemberPrivileges(group_cap.longValueWithKey("board_editor_privileges")));
                                cap.put("board_viewer_privileges", new BinderMemberPrivileges(group_cap.longValueWithKey("board_viewer_privileges")));
                                // tags holds a JSON object encoded as a string, and each key maps
                                // to its value as text, so {"a":1} becomes a → "1". Unparseable
                                // JSON has its stack trace printed and is skipped, and the rest of
                                // cap is still delivered.
                                String binderTags = group_cap.stringValueWithKey("tags");
                                if (!StringUtils2.isEmpty(binderTags)) {
                                    try {
                                        Map<String, String> tags = new HashMap<>();
                                        JSONObject tagsObj =  new JSONObject(binderTags);
                                        Iterator<String> it = tagsObj.keys();
                                        while(it.hasNext()) {
                                            String key = it.next();
                                            tags.put(key, tagsObj.optString(key));
                                        }
                                        // An empty tags object leaves the tags key out of the map
                                        // entirely.
                                        if (!tags.isEmpty())
                                            cap.put("tags", tags);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (listener != null)
                            listener.onCompleted(cap);
                    } else {
                        if (listener != null)
                            listener.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
        } else {
            Log.w(logTag, "fetchOwnerCap: no binder owner");
            if (listener != null)
                listener.onError(404, "No binder owner");
        }
    }

    /**
     * The request is sent for any userId and carries no object id. listener is called without a
     * null check, so callers must pass one.
     */
    public static void fetchOwnerPartner(String userId, final Interactor.Callback<Boolean> listener) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("GET_ORG_HAS_PARTNER");
        request.setRequestId(requestId);
        request.addDataItem("group_id", userId);
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(logTag, "response==" + response.toString());

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    // A successful response without data calls neither onCompleted nor onError.
                    if (data != null) {
                        boolean has_partner = data.boolValueWithKey("has_partner");
                        listener.onCompleted(has_partner);
                    }
                } else {
                    listener.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
