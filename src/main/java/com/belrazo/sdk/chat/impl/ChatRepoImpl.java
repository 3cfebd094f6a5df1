/*
 * Lists chats by reading the current user's user_binder items from the store and dropping meets.
 * Creating, accepting and leaving go out as requests through Calls. setOnChangedListener keeps at
 * most one subscription to the "binders" list, cancelling any earlier one. Each push goes through
 * dispatch, which sorts the entries into three lists and calls the listener once for each
 * non-empty list, in the order created, updated, deleted.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chats are the user's binder entries, meets left out. Change notification subscribes to the
 * user's "binders" list; its ADD, UPDATE and DELETE pushes go to the listener as created, updated
 * and deleted chats.
 */
public class ChatRepoImpl implements ChatRepo {
    private OnRepoChangedListener<Chat> listener;
    /**
     * Holds the request id of the live subscription, or null when there is none.
     */
    private String subscriptionId;

    /**
     * The entry is built from the owner's user id and the item id. ChatRepoImpl uses this both for
     * store items and for pushed entries.
     */
    private static ChatImpl chat(String userId, String itemId) {
        UserBinder ub = new UserBinder();
        ub.setObjectId(userId);
        ub.setId(itemId);
        return new ChatImpl(ub);
    }

    @Override
    public List<Chat> getList() {
        String me = Calls.me();
        List<Chat> chats = new ArrayList<>();
        // When no user is signed in, the result is an empty list, not null.
        if (me == null) {
            return chats;
        }
        for (String itemId : MxStore.getInstance().itemIds(me, "user_binder")) {
            ChatImpl chat = chat(me, itemId);
            if (!chat.getUserBinder().isMeet()) {
                chats.add(chat);
            }
        }
        return chats;
    }

    @Override
    public Chat getChatById(String chatId) {
        // This rebuilds and scans the whole list on every call. A meet's id, or a null id, yields
        // null.
        for (Chat chat : getList()) {
            if (chat.getId().equals(chatId)) {
                return chat;
            }
        }
        return null;
    }

    @Override
    public void startIndividualChat(String uniqueId, String orgId, ApiCallback<Chat> callback) {
        String peerId = Calls.userId(uniqueId, orgId);
        if (peerId == null) {
            // Unlike Calls, this path assumes the callback is non-null.
            callback.onError(404, "unknown user " + uniqueId);
            return;
        }
        // An existing individual chat with the same peer is returned instead of creating a second
        // one.
        for (Chat chat : getList()) {
            if (chat.isIndividualChat()) {
                UserImpl peer = (UserImpl) chat.getIndividualPeerMember();
                if (peer != null && peerId.equals(peer.getUserObject().getUserId())) {
                    callback.onCompleted(chat);
                    return;
                }
            }
        }
        JsonRequest req = Calls.request("CREATE_BOARD", null);
        req.addDataItem("is_conversation", true);
        // Only the peer is named in user_ids.
        req.addDataItem("user_ids", Collections.singletonList(peerId));
        Calls.send(req, callback, this::created);
    }

    @Override
    public void createGroupChat(String topic, ApiCallback<Chat> callback) {
        JsonRequest req = Calls.request("CREATE_BOARD", null);
        req.addDataItem("name", topic);
        req.addDataItem("is_conversation", false);
        // No user_ids are sent, so the group starts without invitees.
        Calls.send(req, callback, this::created);
    }

    private Chat created(JsonResponseData data) {
        return new ChatImpl(UserBinder.of(Calls.me(), data.stringValueWithKey("board_id")));
    }

    /** A pending invitation is accepted with BOARD_ACCEPT; an accepted chat succeeds at once. */
    @Override
    public void acceptChat(Chat chat, ApiCallback<Void> callback) {
        // Already accepted chats complete at once without a request; the callback must be non-null
        // here.
        if (chat.isAccepted()) {
            callback.onCompleted(null);
        } else {
            Calls.send(Calls.request("BOARD_ACCEPT", chat.getId()), callback, null);
        }
    }

    @Override
    public void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback) {
        // Deleting and leaving send the same request; the caller cannot choose between them.
        Calls.send(Calls.request("BOARD_LEAVE", chat.getId()), callback, null);
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Chat> listener) {
        this.listener = listener;
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // The earlier subscription is cancelled first, so setting a listener twice leaves one
        // subscription. Passing null only unsubscribes.
        if (subscriptionId != null) {
            sdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
        String me = Calls.me();
        // The listener is still stored when no user is signed in, but no subscription is made.
        if (listener == null || me == null) {
            return;
        }
        JsonRequest req = Calls.request("RETRIEVE_LIST", me);
        req.addDataItem("property", "binders");
        req.setSubscribe(true);
        // The random request id from Calls.request doubles as the key for unregistering later.
        subscriptionId = req.getRequestId();
        sdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            // Execution notices are ignored; only responses are dispatched.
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
        // Sent after the listener is registered, so the first response finds it.
        sdk.sendLongRequest(req);
    }

    private void dispatch(List<JsonResponseData> entries) {
        // Read once into a local, so clearing the listener during a dispatch cannot cause a null
        // call halfway through.
        OnRepoChangedListener<Chat> l = listener;
        if (l == null || entries == null) {
            return;
        }
        List<Chat> created = new ArrayList<>();
        List<Chat> updated = new ArrayList<>();
        List<Chat> deleted = new ArrayList<>();
        for (JsonResponseData e : entries) {
            ChatImpl chat = chat(e.stringValueWithKey("object_id"), e.stringValueWithKey("id"));
            // Meets are skipped, matching getList.
            if (chat.getUserBinder().isMeet()) {
                continue;
            }
            String operation = e.stringValueWithKey("operation");
            // Any operation other than ADD, UPDATE or DELETE is dropped.
            if ("ADD".equals(operation)) {
                created.add(chat);
            } else if ("UPDATE".equals(operation)) {
                updated.add(chat);
            } else if ("DELETE".equals(operation)) {
                deleted.add(chat);
            }
        }
        // For example, pushes "ADD a" and "DELETE b" give onCreated([a]) and onDeleted([b]);
        // onUpdated is not called.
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
