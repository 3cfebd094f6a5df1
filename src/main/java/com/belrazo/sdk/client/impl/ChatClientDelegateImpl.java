package com.belrazo.sdk.client.impl;

import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

/**
 * The one ChatClientDelegate of the process. It also keeps the server domains the host set up with
 * ChatClient.setupDomain, so they are known before any link.
 */
public class ChatClientDelegateImpl implements ChatClientDelegate {
    private static final ChatClientDelegateImpl INSTANCE = new ChatClientDelegateImpl();

    private final NotificationManagerImpl notificationManager = new NotificationManagerImpl();
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    private ChatClientDelegateImpl() {
    }

    public static ChatClientDelegateImpl getInstance() {
        return INSTANCE;
    }

    public synchronized void setDomains(String baseDomain, String httpsDomain, String wssDomain) {
        this.baseDomain = baseDomain;
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public synchronized String getBaseDomain() {
        return baseDomain;
    }

    /** The https address set up, or null. */
    public synchronized String getHttpsDomain() {
        return httpsDomain;
    }

    /** The wss address set up, or null. */
    public synchronized String getWssDomain() {
        return wssDomain;
    }

    @Override
    public ChatRepo createChatRepo() {
        return new ChatRepoImpl();
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepoImpl();
    }

    @Override
    public ChatController createChatController(Chat chat) {
        if (!(chat instanceof ChatImpl)) {
            return null;
        }
        return new ChatControllerImpl(chat);
    }

    /** The controller of a search in the chat's messages; null for a null chat. */
    public ChatSearchController createChatSearchController(Chat chat) {
        return chat == null ? null : new ChatSearchControllerImpl(chat);
    }

    @Override
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
