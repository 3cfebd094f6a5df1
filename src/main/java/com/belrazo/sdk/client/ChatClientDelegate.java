package com.belrazo.sdk.client;

import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

/** What a linked ChatClient offers: the user's chats and meets, chat screens, and notifications. */
public interface ChatClientDelegate {
    /** A new view of the user's chats; each has its own change listener. */
    ChatRepo createChatRepo();

    /** A new view of the user's meets. */
    MeetRepo createMeetRepo();

    /** The controller of the chat's screen; null for a null chat. */
    ChatController createChatController(Chat chat);

    NotificationManager getNotificationManager();
}
