/*
 * Answers questions about the signed-in user from the SDK core's store, read through
 * SdkCalls.sdk() under the current user id. value() gives "" when no one is signed in, so the
 * checks built on it (isOrgMember, hasDelegate, hasSIPCall, isSIPConfigured) then answer false.
 * Meet-room subscriptions map each meet id to its request id. Pushes for the user's personal room
 * replace the cached personalRoom, which getPersonalRoom prefers over the stored room id. Changes
 * to the signature and initials go out as USER_UPDATE_PROFILE requests through SdkCalls.send.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * MyProfileInteractor over the SDK core: the user's values are read from the core's store
 * (getPropertyStringValue on the user) and changed with USER_UPDATE_PROFILE; a meet room is
 * followed with SUBSCRIBE_BOARD.
 */
public class MyProfileInteractorImpl implements MyProfileInteractor {
    /**
     * One eagerly built instance, so the subscription map and the cached room are shared by all
     * callers.
     */
    private static final MyProfileInteractorImpl INSTANCE = new MyProfileInteractorImpl();

    /**
     * Meet id to request id; at most one entry per meet, because subscribing unsubscribes the same
     * meet first.
     */
    private final Map<String, String> meetRoomSubscriptions = new HashMap<>();
    private BinderObject personalRoom;

    public static MyProfileInteractorImpl getInstance() {
        return INSTANCE;
    }

    private String userId() {
        return SdkCalls.sdk().getUserId();
    }

    private String value(String key) {
        String id = userId();
        // Callers test the result with TextUtils.isEmpty, so a null and an empty store value both
        // count as absent.
        return id == null ? "" : SdkCalls.sdk().getPropertyStringValue(id, null, key);
    }

    @Override
    public Me getCurrentUser() {
        String id = userId();
        return id == null ? null : new Me(id);
    }

    @Override
    public String getOrgId() {
        return value("org_id");
    }

    @Override
    public boolean isOrgMember() {
        return !TextUtils.isEmpty(getOrgId());
    }

    @Override
    public boolean hasDelegate() {
        return !TextUtils.isEmpty(value("delegate_id"));
    }

    @Override
    public UserBinder getPersonalRoom() {
        // Once a push for the personal room has arrived, that cached room wins over the stored id.
        if (personalRoom != null) {
            return personalRoom.getUserBinder();
        }
        String roomId = value("personal_room_id");
        return TextUtils.isEmpty(roomId) ? null : new BinderObject(roomId).getUserBinder();
    }

    @Override
    public void subscribeMeetRoom(final String meetId, final Interactor.Callback<BinderObject> callback) {
        // Subscribing again to the same meet replaces the earlier listener rather than adding a
        // second one.
        unsubscribeMeetRoom(meetId);
        final String requestId = UUID.randomUUID().toString();
        meetRoomSubscriptions.put(meetId, requestId);
        SdkCalls.sdk().registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String responseId) {
                if (callback == null) {
                    return;
                }
                // Only the first answer reaches the callback; codes other than SUCCESS and ERROR
                // are dropped.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(new BinderObject(meetId));
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                // Every push goes to notifyMeetRoomUpdated, which keeps it only when it is the
                // personal room.
                notifyMeetRoomUpdated(new BinderObject(meetId));
            }
        });
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        req.setRequestId(requestId);
        req.setSubscribe(true);
        req.setObjectId(meetId);
        SdkCalls.sdk().sendLongRequest(req);
    }

    @Override
    public void unsubscribeMeetRoom(String meetId) {
        // An unknown meet id removes nothing and sends nothing.
        String requestId = meetRoomSubscriptions.remove(meetId);
        if (requestId != null) {
            SdkCalls.sdk().unregisterSubscribeListener(requestId);
        }
    }

    @Override
    public void notifyMeetRoomUpdated(BinderObject room) {
        String roomId = value("personal_room_id");
        // The room's id is compared null-safely with the stored personal room id; any other room
        // is ignored.
        if (room != null && TextUtils.equals(roomId, room.getObjectId())) {
            personalRoom = room;
        }
    }

    @Override
    public String getSIPConfiguration() {
        return value("sip_configuration");
    }

    @Override
    public boolean hasSIPCall() {
        // Only the exact text "true" counts.
        return "true".equals(value("has_sip"));
    }

    @Override
    public boolean isSIPConfigured() {
        return !TextUtils.isEmpty(getSIPConfiguration());
    }

    @Override
    public String getSignature() {
        String path = value("signature_path");
        // An empty stored path becomes null, so a missing signature is always reported as null.
        return TextUtils.isEmpty(path) ? null : path;
    }

    @Override
    public String getInitialsText() {
        return value("initials_text");
    }

    /** The signature is kept as a local file, so it is complete as soon as it exists. */
    @Override
    public void downloadUserSignature(EntityBase.OnDownloadListener listener) {
        String path = getSignature();
        if (listener == null) {
            return;
        }
        if (path != null && new File(path).exists()) {
            // The listener is keyed by the user id rather than by any file id.
            listener.onComplete(userId(), path);
        } else {
            listener.onError(userId(), 404, "no signature");
        }
    }

    @Override
    public void updateUserSignature(String signaturePath, Interactor.Callback<Void> callback) {
        JsonRequest req = SdkCalls.request("USER_UPDATE_PROFILE", userId(), null);
        req.addDataItem("signature_path", signaturePath);
        SdkCalls.send(req, callback);
    }

    @Override
    public void clearUserSignature(Interactor.Callback<Void> callback) {
        // Clearing is the same update with a null path.
        updateUserSignature(null, callback);
    }

    @Override
    public void updateUserInitials(String initials, Interactor.Callback<Void> callback) {
        JsonRequest req = SdkCalls.request("USER_UPDATE_PROFILE", userId(), null);
        req.addDataItem("initials_text", initials);
        SdkCalls.send(req, callback);
    }
}
