/*
 * Keeps one loaded binder and the ids of its live subscriptions, and turns SDK JSON requests and
 * responses into the BinderInteractor calls. load registers a listener under a fresh request id
 * and then sends SUBSCRIBE_BOARD. The listener's first answer reports success or failure and
 * starts following members, and later pushes carry board events. Many other calls build a request
 * against the loaded binder's object id and hand it to SdkCalls; when nothing is loaded they
 * return without calling back. cleanup unregisters the board listener, stops both list
 * subscriptions and drops the callbacks, and every listener checks for a null callback before use.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.customization.BinderOwnerBranding;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BinderInteractor over the SDK core: load subscribes to the binder (SUBSCRIBE_BOARD) and marks it
 * read (BOARD_SET_ACCESSED); members and transactions are list subscriptions (RETRIEVE_LIST).
 */
public class BinderInteractorImpl implements BinderInteractor {
    private static final String TAG = "BinderInteractorImpl";

    /**
     * Receives load results and pushed board and member changes. It is null before init and after
     * cleanup, and every listener checks it before each call.
     */
    private OnBinderCallback binderCallback;
    /**
     * Read anew on each transaction change, so it can be set after subscribeTransactions and still
     * hear later changes.
     */
    private OnTransactionCallback transactionCallback;
    /**
     * Replaced by each load with a fresh BinderObject for the id; null until the first load with a
     * non-empty id.
     */
    private BinderObject binder;
    /**
     * Request id of the current SUBSCRIBE_BOARD listener, or null when none is registered;
     * unsubscribeBoard uses it to drop the old listener before a new load.
     */
    private String boardSubscribeId;
    /**
     * Shared by followMembers and followMembersWith, which both start it on the loaded binder's
     * members.
     */
    private final SdkCalls.ListSubscription<BinderMember> members =
            new SdkCalls.ListSubscription<>("members", SdkCalls.of(BinderMember::new));
    /**
     * Started by subscribeTransactions and stopped by cleanup.
     */
    private final SdkCalls.ListSubscription<BinderTransaction> transactions =
            new SdkCalls.ListSubscription<>("transactions", SdkCalls.of(BinderTransaction::new));

    @Override
    public void init(OnBinderCallback callback) {
        this.binderCallback = callback;
    }

    /**
     * Sets both callbacks at once; it is not part of the interface, so callers need this class's
     * type to use it.
     */
    public void init(OnBinderCallback callback, OnTransactionCallback transactionCallback) {
        this.binderCallback = callback;
        this.transactionCallback = transactionCallback;
    }

    @Override
    public void setOnTransactionCallback(OnTransactionCallback callback) {
        this.transactionCallback = callback;
    }

    @Override
    public void load(UserBinder userBinder, Interactor.Callback<Void> callback) {
        // A null UserBinder becomes a null id, which the other load reports as 404.
        load(userBinder != null ? userBinder.getBinderId() : null, callback);
    }

    @Override
    public void load(String binderId, final Interactor.Callback<Void> callback) {
        // For an empty or null id, both callbacks hear 404 "no binder" and nothing is sent, so
        // binder keeps whatever an earlier load left.
        if (TextUtils.isEmpty(binderId)) {
            if (binderCallback != null) {
                binderCallback.onBinderLoadFailed(404, "no binder");
            }
            if (callback != null) {
                callback.onError(404, "no binder");
            }
            return;
        }
        // Drops the previous board listener first, so events for an earlier binder stop reaching
        // this interactor.
        unsubscribeBoard();
        binder = new BinderObject(binderId);
        // A fresh random id ties the registered listener to this one request; the same id is set
        // on the request below.
        final String id = UUID.randomUUID().toString();
        boardSubscribeId = id;
        // Registered before sendLongRequest, so the listener is in place when the answer comes.
        SdkCalls.sdk().registerSubscribeListener(id, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String responseId) {
                // First answer of the subscription. On success the binder is marked read with no
                // callback, the load callback hears success and then up-to-date, members start to
                // be followed, and finally the caller's callback completes. Code types other than
                // SUCCESS and ERROR are ignored.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    SdkCalls.send(SdkCalls.request("BOARD_SET_ACCESSED", binder.getObjectId(), null), null);
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadSuccess(true);
                        if (binderCallback != null) { // onBinderLoadSuccess may have cleaned this interactor up
                            binderCallback.onBinderUpToDate();
                        }
                    }
                    // Starts after the load notices, so member changes arrive after
                    // onBinderLoadSuccess.
                    followMembers();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                // Later pushes on the same subscription carry board events.
                handleBoardEvents(response);
            }
        });
        // Marked as a subscription and sent as a long request under the id the listener was
        // registered with.
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        req.setRequestId(id);
        req.setSubscribe(true);
        req.setObjectId(binderId);
        Log.i(TAG, "load(), request={}", req);
        SdkCalls.sdk().sendLongRequest(req);
    }

    /** BOARD_UPDATED, BOARD_DELETED and TYPING (with the typing user's id). */
    private void handleBoardEvents(JsonResponse response) {
        // Nothing is reported once the interactor is cleaned up or when the push has no data.
        if (binderCallback == null || response.getDatas() == null) {
            return;
        }
        // One push may carry several events, handled in order; names other than the three handled
        // below are ignored.
        List<JsonResponseData> events = response.getDatas().datasWithKey("event");
        if (events == null) {
            return;
        }
        for (JsonResponseData e : events) {
            String name = e.stringValueWithKey("name");
            if ("BOARD_UPDATED".equals(name)) {
                binderCallback.onBinderUpdated();
            } else if ("BOARD_DELETED".equals(name)) {
                binderCallback.onBinderDeleted();
            } else if ("TYPING".equals(name)) {
                // Typing from a user who is not among the binder's members is dropped. The
                // timestamp is the local clock on arrival, not a value taken from the push.
                BinderMember member = memberOf(e.stringValueWithKey("user_id"));
                if (member != null) {
                    binderCallback.onBinderMemberTyping(member, System.currentTimeMillis());
                }
            }
        }
    }

    private BinderMember memberOf(String userId) {
        if (userId == null || binder == null) {
            return null;
        }
        // Linear search of getMembers(true) by user id; the first match wins.
        for (BinderMember m : binder.getMembers(true)) {
            if (userId.equals(m.getUserId())) {
                return m;
            }
        }
        return null;
    }

    /** Member changes go to the binder callback; an updated read time also as onUserEnterBinder. */
    private void followMembers() {
        // Runs after each successful load. Any updated member with an accessed time above zero is
        // also reported as having read the binder. For example, accessed time 5000 gives
        // ReadStatus(member, 5000, true), while accessed time 0 gives only onBinderMembersUpdated.
        members.start(binder.getObjectId(), null, null, null, new SdkCalls.ChangeListener<BinderMember>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderMember> changes) {
                if (binderCallback == null) {
                    return;
                }
                if (!changes.created.isEmpty()) {
                    binderCallback.onBinderMembersCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    binderCallback.onBinderMembersUpdated(changes.updated);
                    for (BinderMember m : changes.updated) {
                        if (m.getAccessedTime() > 0) {
                            binderCallback.onUserEnterBinder(new ReadStatus(m, m.getAccessedTime(), true));
                        }
                    }
                }
                if (!changes.deleted.isEmpty()) {
                    binderCallback.onBinderMembersDeleted(changes.deleted);
                }
            }
        });
    }

    private void unsubscribeBoard() {
        // Clearing the id makes a second call a no-op.
        if (boardSubscribeId != null) {
            SdkCalls.sdk().unregisterSubscribeListener(boardSubscribeId);
            boardSubscribeId = null;
        }
    }

    @Override
    public void cleanup() {
        // Callbacks are nulled last, so any listener that still fires afterwards sees null and
        // returns.
        unsubscribeBoard();
        members.stop();
        transactions.stop();
        binderCallback = null;
        transactionCallback = null;
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public boolean canWrite() {
        return binder != null && binder.canWrite();
    }

    @Override
    public String getBinderEmail() {
        // Empty string when no binder is loaded; otherwise the binder object's "email" property as
        // the SDK returns it.
        return binder == null ? "" : SdkCalls.sdk().getPropertyStringValue(binder.getObjectId(), null, "email");
    }

    @Override
    public boolean isMeetAutoRecordingEnabled() {
        // True only when the "is_auto_recording" property is exactly the string "true"; any other
        // value, or no binder, gives false.
        return binder != null && "true".equals(
                SdkCalls.sdk().getPropertyStringValue(binder.getObjectId(), null, "is_auto_recording"));
    }

    /** The binder is the meet; its recording is the one the sequence names. */
    @Override
    public BinderResource getMeetRecordResource(long sequence) {
        if (binder == null) {
            return null;
        }
        // Null when no binder is loaded or it has no UserBinder.
        UserBinder meet = binder.getUserBinder();
        return meet != null ? meet.getMeetRecordResource() : null;
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        if (binder == null) {
            return;
        }
        // No callback is passed, so the outcome is not reported; with no binder nothing is sent.
        JsonRequest req = SdkCalls.request("BOARD_SET_NOTIFICATION_OFF", binder.getObjectId(), null);
        req.addDataItem("is_notification_off", off);
        SdkCalls.send(req, null);
    }

    @Override
    public void subscribeMembers(final Interactor.Callback<List<BinderMember>> callback) {
        // With no binder the callback is never called.
        if (binder == null) {
            return;
        }
        followMembersWith(callback);
    }

    private void followMembersWith(final Interactor.Callback<List<BinderMember>> callback) {
        // Like followMembers, but it passes the caller's callback to the subscription and does not
        // report read times through onUserEnterBinder.
        members.start(binder.getObjectId(), null, null, callback, new SdkCalls.ChangeListener<BinderMember>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderMember> changes) {
                if (binderCallback == null) {
                    return;
                }
                if (!changes.created.isEmpty()) {
                    binderCallback.onBinderMembersCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    binderCallback.onBinderMembersUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    binderCallback.onBinderMembersDeleted(changes.deleted);
                }
            }
        });
    }

    @Override
    public void retrieveMembers(final boolean includePending, final Interactor.Callback<List<BinderMember>> callback) {
        if (binder == null) {
            return;
        }
        // A one-off fetch of the members property, not a subscription; with no binder the callback
        // is never called.
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", binder.getObjectId(), null);
        req.addDataItem("property", "members");
        SdkCalls.send(req, callback, new SdkCalls.Parser<List<BinderMember>>() {
            @Override
            public List<BinderMember> parse(JsonResponseData data) {
                List<BinderMember> result = new ArrayList<>();
                for (BinderMember m : SdkCalls.entities(data, "members", SdkCalls.of(BinderMember::new))) {
                    // Members who left are always dropped, and invited ones are kept only with
                    // includePending. For example, an active, an invited and a left member give
                    // two results with includePending and one without.
                    if (m.getStatus() == BinderMember.STATUS_LEFT) {
                        continue;
                    }
                    if (includePending || m.getStatus() != BinderMember.STATUS_INVITED) {
                        result.add(m);
                    }
                }
                return result;
            }
        });
    }

    @Override
    public void subscribeTransactions(Interactor.Callback<List<BinderTransaction>> callback) {
        if (binder == null) {
            return;
        }
        // The caller's callback is handed to the subscription, and changes go to
        // transactionCallback; with no binder neither is called.
        transactions.start(binder.getObjectId(), null, null, callback,
                new SdkCalls.ChangeListener<BinderTransaction>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderTransaction> changes) {
                        if (transactionCallback == null) {
                            return;
                        }
                        if (!changes.created.isEmpty()) {
                            transactionCallback.onBinderTransactionsCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            transactionCallback.onBinderTransactionsUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            transactionCallback.onBinderTransactionsDeleted(changes.deleted);
                        }
                    }
                });
    }

    @Override
    public void markAsRead(Interactor.Callback<Void> callback) {
        if (binder != null) {
            // With no binder nothing is sent and the callback is never called.
            SdkCalls.send(SdkCalls.request("BOARD_SET_ACCESSED", binder.getObjectId(), null), callback);
        }
    }

    @Override
    public void sendTypingIndication(Interactor.Callback<Void> callback) {
        if (binder != null) {
            // Same binder guard as markAsRead: with none loaded, the callback is never called.
            SdkCalls.send(SdkCalls.request("BOARD_TYPING", binder.getObjectId(), null), callback);
        }
    }

    @Override
    public void updateDescription(String description, Interactor.Callback<Void> callback) {
        if (binder == null) {
            return;
        }
        JsonRequest req = SdkCalls.request("BOARD_UPDATE", binder.getObjectId(), null);
        req.addDataItem("description", description);
        SdkCalls.send(req, callback);
    }

    @Override
    public void deleteSignatureFile(SignatureFile file, Interactor.Callback<Void> callback) {
        // Targets the file's own object id, so it works without a loaded binder; the files item is
        // a one-element list holding the file's id.
        JsonRequest req = SdkCalls.request("DELETE_FILES", file.getObjectId(), null);
        req.addDataItem("files", Collections.singletonList(file.getId()));
        SdkCalls.send(req, callback);
    }

    @Override
    public void deleteTodo(BinderFlow flow, Interactor.Callback<Void> callback) {
        // Uses the flow's object id and item id rather than the loaded binder, so no load is
        // needed.
        SdkCalls.send(SdkCalls.request("DELETE_TODO", flow.getObjectId(), flow.getId()), callback);
    }

    @Override
    public void emailPublicViewUrl(BinderResource resource, List<String> emails, String message,
            Interactor.Callback<Void> callback) {
        // Addressed by the resource's object id, with the resource's id sent as resource_id;
        // emails and message go as given.
        JsonRequest req = SdkCalls.request("EMAIL_PUBLIC_VIEW_URL", resource.getObjectId(), null);
        req.addDataItem("resource_id", resource.getId());
        req.addDataItem("emails", emails);
        req.addDataItem("message", message);
        SdkCalls.send(req, callback);
    }

    @Override
    public void fetchPublicViewUrl(BinderResource resource, final OnRequestPublicViewUrlCallback callback) {
        // A whiteboard has no original file, so there is no resource to link to: the callers
        // report it as not ready for sharing.
        if (resource == null) {
            // The callback is called directly here, so it must be non-null.
            callback.onRequestPublicViewUrlFailed(404, "No resource");
            return;
        }
        JsonRequest req = SdkCalls.request("REQUEST_PUBLIC_VIEW_URL", resource.getObjectId(), null);
        req.addDataItem("resource_id", resource.getId());
        PublicViewUrls.send(req, callback);
    }

    @Override
    public void fetchBots(Interactor.Callback<List<Bot>> callback) {
        if (binder == null) {
            return;
        }
        // The same members list as retrieveMembers, parsed as Bot. A member is kept only when its
        // login type is the bot type and it has not left, so invited bots are kept.
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", binder.getObjectId(), null);
        req.addDataItem("property", "members");
        SdkCalls.send(req, callback, new SdkCalls.Parser<List<Bot>>() {
            @Override
            public List<Bot> parse(JsonResponseData data) {
                List<Bot> bots = new ArrayList<>();
                for (Bot m : SdkCalls.entities(data, "members", SdkCalls.of(Bot::new))) {
                    if (m.getLoginType() == UserObject.LOGIN_TYPE_BOT && m.getStatus() != BinderMember.STATUS_LEFT) {
                        bots.add(m);
                    }
                }
                return bots;
            }
        });
    }

    @Override
    public void fetchEntityBySequence(final String entityType, final Long sequence,
            final Interactor.Callback<EntityBase> callback) {
        // A missing binder or sequence completes with null rather than an error.
        if (binder == null || sequence == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        final boolean todo = "todo".equals(entityType);
        final String property = todo ? "todos" : "feeds";
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", binder.getObjectId(), null);
        req.addDataItem("property", property);
        SdkCalls.send(req, callback, new SdkCalls.Parser<EntityBase>() {
            @Override
            public EntityBase parse(JsonResponseData data) {
                List<JsonResponseData> entries = data.datasWithKey(property);
                if (entries != null) {
                    for (JsonResponseData e : entries) {
                        // The Long sequence is unboxed here, so entries match by value. The first
                        // entry with that sequence wins; for example, sequence 7 against entries
                        // 3, 7, 7 returns the second. The entity carries only the object id and
                        // the id.
                        if (e.longValueWithKey("sequence") == sequence) {
                            EntityBase entity = todo ? new BinderTodo() : new BinderFeed();
                            entity.setObjectId(e.stringValueWithKey("object_id"));
                            entity.setId(e.stringValueWithKey("id"));
                            return entity;
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void fetchFlow(final EntityBase item, Interactor.Callback<BinderFlow> callback) {
        // The item's ids are used both as the request target and as item_id.
        JsonRequest req = SdkCalls.request("GET_FLOW_FROM_ITEMOBJECT", item.getObjectId(), item.getId());
        req.addDataItem("item_id", item.getId());
        SdkCalls.send(req, callback, new SdkCalls.Parser<BinderFlow>() {
            @Override
            public BinderFlow parse(JsonResponseData data) {
                String flowId = data.stringValueWithKey("flow_id");
                // An answer with no flow_id gives a null flow rather than an error.
                if (flowId == null) {
                    return null;
                }
                BinderFlow flow = new BinderFlow();
                // The flow takes the item's object id, since the answer carries only the flow id.
                flow.setObjectId(item.getObjectId());
                flow.setId(flowId);
                return flow;
            }
        });
    }

    @Override
    public void fetchOwnerCap(Interactor.Callback<Map<String, Object>> callback) {
        // Without a binder or an owner, the branding lookup gets a null user id.
        BinderMember owner = binder != null ? binder.getOwner() : null;
        BinderOwnerBranding.fetchOwnerCap(owner != null ? owner.getUserId() : null, callback);
    }

    /** Sets values the meet code keeps on the binder, e.g. API_MXCallFlag. */
    @Override
    public void createUniqueTags(Map<String, String> tags, Interactor.Callback<Void> callback) {
        if (binder == null) {
            return;
        }
        JsonRequest req = SdkCalls.request("BOARD_CREATE_TAGS", binder.getObjectId(), null);
        // Copied into a HashMap of Object values, so later changes to the caller's map are not
        // sent; with no binder nothing is sent and the callback is not called.
        req.addDataItem("tags", new HashMap<String, Object>(tags));
        SdkCalls.send(req, callback);
    }

    /** Invites users, email addresses, phone numbers and teams to the binder with the access type (200 editor). */
    public void sendInvite(String message, List<String> userIds, List<String> emails, List<String> phoneNumbers,
            List<String> teamIds, int accessType, String groupId, boolean notifyByEmail, boolean notifyBySms,
            boolean suppressFeed, Interactor.Callback<Void> callback) {
        // Not in the interface. With no binder nothing is sent and the callback is not called.
        if (binder == null) {
            return;
        }
        JsonRequest req = SdkCalls.request("BOARD_INVITE", binder.getObjectId(), null);
        req.addDataItem("user_ids", userIds);
        req.addDataItem("emails", emails);
        req.addDataItem("phone_numbers", phoneNumbers);
        req.addDataItem("team_ids", teamIds);
        req.addDataItem("access_type", accessType);
        req.addDataItem("message", message);
        req.addDataItem("notify_by_email", notifyByEmail);
        req.addDataItem("notify_by_sms", notifyBySms);
        req.addDataItem("suppress_feed", suppressFeed);
        SdkCalls.send(req, callback);
    }
}
