package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * How the chat facade reaches the SDK core: requests answered to an ApiCallback, and the user
 * lookups by the host's unique ids.
 */
final class Calls {
    /** Error code for what the SDK core has no request for. */
    static final int NOT_SUPPORTED = 501;

    interface Result<T> {
        T of(JsonResponseData data);
    }

    private Calls() {
    }

    static JsonRequest request(String type, String objectId) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        return req;
    }

    /** Sends the request; success gives the result (null without one), an error its code and text. */
    static <T> void send(JsonRequest req, final ApiCallback<T> callback, final Result<T> result) {
        SdkFactory.getBinderSdk().sendRequest(req, (response, requestId) -> {
            if (callback == null) {
                return;
            }
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                callback.onCompleted(result == null ? null : result.of(response.getDatas()));
            } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }

    static String me() {
        return MxStore.getInstance().getCurrentUserId();
    }

    /** The SDK user id of the user with this unique id (and organization, when given), or null. */
    static String userId(String uniqueId, String orgId) {
        MxStore store = MxStore.getInstance();
        for (String id : store.objectIds("user")) {
            if (uniqueId != null && uniqueId.equals(String.valueOf(store.value(id, null, "unique_id")))
                    && (orgId == null || orgId.isEmpty() || orgId.equals(String.valueOf(store.value(id, null, "org_id"))))) {
                return id;
            }
        }
        return null;
    }

    /** The SDK user ids of these unique ids, or null when one is unknown. */
    static List<String> userIds(String orgId, List<String> uniqueIds) {
        List<String> ids = new ArrayList<>();
        for (String uniqueId : uniqueIds) {
            String id = userId(uniqueId, orgId);
            if (id == null) {
                return null;
            }
            ids.add(id);
        }
        return ids;
    }

    static void notSupported(ApiCallback<?> callback, String what) {
        if (callback != null) {
            callback.onError(NOT_SUPPORTED, what + " is not supported");
        }
    }
}
