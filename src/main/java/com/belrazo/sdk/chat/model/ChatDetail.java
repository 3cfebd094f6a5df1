package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/** Members, description and settings of one chat. */
public interface ChatDetail {
    void getMembers(ApiCallback<List<ChatMember>> callback);

    /** Invites the users with these unique ids of the organization as editors. */
    void inviteMembers(String orgId, List<String> uniqueIds, ApiCallback<Void> callback);

    void removeMember(String uniqueId, String orgId, ApiCallback<Void> callback);

    void updateUserAccessType(ChatMember member, Chat.MemberAccessType accessType, ApiCallback<Void> callback);

    void getChatDescription(ApiCallback<String> callback);

    void updateChatTopic(String topic, ApiCallback<Void> callback);

    void updateChatDescription(String description, ApiCallback<Void> callback);

    /** Sets the chat's cover picture from a local file. */
    void updateChatCover(String path, ApiCallback<Void> callback);

    /** Makes a new group chat with this topic and the same members. */
    void duplicateChat(String topic, ApiCallback<Chat> callback);

    /** Ends the use of this detail. */
    void cleanup();
}
