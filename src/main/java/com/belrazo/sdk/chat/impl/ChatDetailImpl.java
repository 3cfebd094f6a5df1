/*
 * Reads are answered synchronously from the local store through a new BinderObject on each call,
 * and the callback is not null-checked, so a null callback throws. Writes build a request with
 * Calls.request, using this binder as object id (except a duplicate, which has none), and pass it
 * to Calls.send, which skips a null callback. Calls that target users first map unique ids to SDK
 * user ids. If any id is unknown, they report 404 and send nothing.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Members and description come from the binder; topic and description changes are BOARD_UPDATE,
 * invitations BOARD_INVITE, removals BOARD_REMOVE_MEMBER, rights BOARD_UPDATE_MEMBER, a duplicate
 * CREATE_BOARD. The SDK core has no request to set a cover: that reports error 501.
 */
public class ChatDetailImpl implements ChatDetail {
    /**
     * The only state held; every read and request is built from it.
     */
    private final String binderId;

    public ChatDetailImpl(String binderId) {
        this.binderId = binderId;
    }

    /**
     * Nothing is cached. Two calls can see different data if the store changes between them.
     */
    private BinderObject binder() {
        return new BinderObject(binderId);
    }

    /** Joined members (teams left out), in the order they were added. */
    private List<ChatMember> members() {
        List<ChatMember> members = new ArrayList<>();
        for (BinderMember m : binder().getMembers(false)) {
            if (!m.isTeam()) {
                members.add(new ChatMemberImpl(m));
            }
        }
        return members;
    }

    @Override
    public void getMembers(ApiCallback<List<ChatMember>> callback) {
        // The callback runs before this method returns.
        callback.onCompleted(members());
    }

    @Override
    public void inviteMembers(String orgId, List<String> uniqueIds, ApiCallback<Void> callback) {
        // The mapping is all or nothing. With unique ids ["a", "x"], where "x" is unknown, the
        // callback gets 404 and "a" is not invited either.
        List<String> userIds = Calls.userIds(orgId, uniqueIds);
        if (userIds == null) {
            if (callback != null) {
                callback.onError(404, "unknown user");
            }
            return;
        }
        JsonRequest req = Calls.request("BOARD_INVITE", binderId);
        req.addDataItem("user_ids", userIds);
        // Every invitee gets editor rights; the caller cannot choose another level.
        req.addDataItem("access_type", BinderMember.ACCESS_EDITOR);
        Calls.send(req, callback, null);
    }

    @Override
    public void removeMember(String uniqueId, String orgId, ApiCallback<Void> callback) {
        // A null or empty orgId matches a user of any organization.
        String userId = Calls.userId(uniqueId, orgId);
        if (userId == null) {
            if (callback != null) {
                callback.onError(404, "unknown user");
            }
            return;
        }
        JsonRequest req = Calls.request("BOARD_REMOVE_MEMBER", binderId);
        req.addDataItem("user_id", userId);
        Calls.send(req, callback, null);
    }

    @Override
    public void updateUserAccessType(ChatMember member, Chat.MemberAccessType accessType, ApiCallback<Void> callback) {
        // The member is looked up again by unique id and org, so a member no longer in the store
        // gets 404.
        String userId = Calls.userId(member.getUniqueId(), member.getOrgId());
        if (userId == null) {
            if (callback != null) {
                callback.onError(404, "unknown user");
            }
            return;
        }
        JsonRequest req = Calls.request("BOARD_UPDATE_MEMBER", binderId);
        req.addDataItem("user_id", userId);
        // OWNER maps to owner and EDITOR to editor. Anything else, including VIEWER, NONE and
        // null, maps to viewer.
        req.addDataItem("access_type", accessType == Chat.MemberAccessType.OWNER ? BinderMember.ACCESS_OWNER
                : accessType == Chat.MemberAccessType.EDITOR ? BinderMember.ACCESS_EDITOR : BinderMember.ACCESS_VIEWER);
        Calls.send(req, callback, null);
    }

    @Override
    public void getChatDescription(ApiCallback<String> callback) {
        // Can deliver null when the binder has no description.
        callback.onCompleted(binder().getDescription());
    }

    @Override
    public void updateChatTopic(String topic, ApiCallback<Void> callback) {
        // The topic and description are separate requests, so changing both sends two BOARD_UPDATE
        // calls.
        JsonRequest req = Calls.request("BOARD_UPDATE", binderId);
        req.addDataItem("name", topic);
        Calls.send(req, callback, null);
    }

    @Override
    public void updateChatDescription(String description, ApiCallback<Void> callback) {
        JsonRequest req = Calls.request("BOARD_UPDATE", binderId);
        req.addDataItem("description", description);
        Calls.send(req, callback, null);
    }

    @Override
    public void updateChatCover(String path, ApiCallback<Void> callback) {
        // The path is ignored, and a non-null callback always gets 501.
        Calls.notSupported(callback, "setting a cover");
    }

    @Override
    public void duplicateChat(String topic, ApiCallback<Chat> callback) {
        // Only member user ids are copied, with teams excluded. Their access levels are not
        // copied.
        List<String> userIds = new ArrayList<>();
        for (BinderMember m : binder().getMembers(false)) {
            if (!m.isTeam()) {
                userIds.add(m.getUserId());
            }
        }
        JsonRequest req = Calls.request("CREATE_BOARD", null);
        req.addDataItem("name", topic);
        req.addDataItem("description", binder().getDescription());
        // The copy is always a non-conversation binder, even when the source is an individual
        // chat.
        req.addDataItem("is_conversation", false);
        req.addDataItem("user_ids", userIds);
        // The new Chat is the current user's entry for the "board_id" the server returns.
        Calls.send(req, callback, data -> new ChatImpl(UserBinder.of(Calls.me(), data.stringValueWithKey("board_id"))));
    }

    @Override
    public void cleanup() {
        // Nothing is held: every read goes to the store.
    }
}
