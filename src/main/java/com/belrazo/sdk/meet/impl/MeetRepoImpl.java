/*
 * Finds the signed-in user's meets by walking the item ids MxStore holds under "user_binder" for
 * that user and keeping each whose UserBinder reports isMeet. getList, fetchMeets and getMeetById
 * all go through that scan, building new MeetImpl wrappers each time. setOnChangedListener keeps
 * at most one live subscription, held in subscriptionId, and dispatch sorts each pushed batch for
 * the current listener.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The meets are the user's binder entries that are meets. Change notification subscribes to the
 * user's "binders" list and passes on the meets among its ADD, UPDATE and DELETE pushes.
 */
public class MeetRepoImpl implements MeetRepo {
    private OnRepoChangedListener<Meet> listener;
    /**
     * Request id of the live subscription, or null when there is none; it is also the key the
     * subscribe listener is registered under.
     */
    private String subscriptionId;

    /**
     * Null while the SDK has no signed-in user; each public method checks it, directly or through
     * getList.
     */
    private static String me() {
        return SdkFactory.getBinderSdk().getUserId();
    }

    /**
     * Only the owner id and item id are set on the new UserBinder before isMeet is asked of it.
     */
    private static UserBinder entry(String userId, String itemId) {
        UserBinder ub = new UserBinder();
        ub.setObjectId(userId);
        ub.setId(itemId);
        return ub;
    }

    @Override
    public List<Meet> getList() {
        String me = me();
        List<Meet> meets = new ArrayList<>();
        if (me == null) {
            return meets;
        }
        for (String itemId : MxStore.getInstance().itemIds(me, "user_binder")) {
            UserBinder ub = entry(me, itemId);
            if (ub.isMeet()) {
                meets.add(new MeetImpl(ub));
            }
        }
        return meets;
    }

    @Override
    public void fetchMeets(ApiCallback<List<Meet>> callback) {
        if (callback == null) {
            return;
        }
        if (me() == null) {
            // Errors with 401 "not linked" when there is no user id; otherwise completes at once,
            // on the calling thread, with the current list.
            callback.onError(401, "not linked");
            return;
        }
        callback.onCompleted(getList());
    }

    @Override
    public Meet getMeetById(String meetId) {
        // A null id gives null; otherwise a linear scan over a fresh getList, and the first match
        // wins.
        if (meetId == null) {
            return null;
        }
        for (Meet meet : getList()) {
            if (meetId.equals(meet.getID())) {
                return meet;
            }
        }
        return null;
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Meet> l) {
        this.listener = l;
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // The old subscription is dropped first, so passing null only unsubscribes and a second
        // call never leaves two subscriptions live.
        if (subscriptionId != null) {
            sdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
        String me = me();
        if (l == null || me == null) {
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(me);
        req.addDataItem("property", "binders");
        req.setSubscribe(true);
        // The random request id doubles as the subscription key; it is registered before
        // sendLongRequest, so responses to it find a listener.
        subscriptionId = req.getRequestId();
        sdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getDatas() != null) {
                    dispatch(response.getDatas().datasWithKey("binders"));
                }
            }
        });
        sdk.sendLongRequest(req);
    }

    private void dispatch(List<JsonResponseData> entries) {
        // The listener is read once, so a whole batch goes to a single listener even if it is
        // swapped meanwhile.
        OnRepoChangedListener<Meet> l = listener;
        if (l == null || entries == null) {
            return;
        }
        List<Meet> created = new ArrayList<>();
        List<Meet> updated = new ArrayList<>();
        List<Meet> deleted = new ArrayList<>();
        for (JsonResponseData e : entries) {
            UserBinder ub = entry(e.stringValueWithKey("object_id"), e.stringValueWithKey("id"));
            String operation = e.stringValueWithKey("operation");
            // A deleted entry has no values left to tell a meet by, so every delete is passed on.
            if (!"DELETE".equals(operation) && !ub.isMeet()) {
                continue;
            }
            MeetImpl meet = new MeetImpl(ub);
            // Other operations are dropped. Example: a batch of ADD on a meet, UPDATE on a
            // non-meet and DELETE on any entry gives onCreated with one meet, then onDeleted with
            // one, and no onUpdated.
            if ("ADD".equals(operation)) {
                created.add(meet);
            } else if ("UPDATE".equals(operation)) {
                updated.add(meet);
            } else if ("DELETE".equals(operation)) {
                deleted.add(meet);
            }
        }
        // Callbacks go in the order created, updated, deleted, and an empty group is not reported.
        if (!created.isEmpty()) {
            l.onCreated(created);
        }
        if (!updated.isEmpty()) {
            l.onUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            l.onDeleted(deleted);
        }
    }
}
