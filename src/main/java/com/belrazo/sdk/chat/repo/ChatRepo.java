package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

/** The chats of the signed-in user, and starting, joining and leaving them. */
public interface ChatRepo extends BaseRepo<Chat> {
    /** The chat with this id, or null when the user has no such chat. */
    Chat getChatById(String chatId);

    /** The individual chat with the user of this unique id and organization, started when there is none. */
    void startIndividualChat(String uniqueId, String orgId, ApiCallback<Chat> callback);

    /** A new group chat with this topic and the signed-in user as its owner. */
    void createGroupChat(String topic, ApiCallback<Chat> callback);

    /** Joins a chat the user was invited to. */
    void acceptChat(Chat chat, ApiCallback<Void> callback);

    /** Leaves the chat: it is gone from the list. */
    void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback);
}
