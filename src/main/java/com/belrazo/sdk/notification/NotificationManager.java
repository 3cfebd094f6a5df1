package com.belrazo.sdk.notification;

import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

/** The embedded chat's push notifications: the device's token, and the chat a notification is about. */
public interface NotificationManager {
    /** The push token of this device, to send the user's notifications to. */
    void setNotificationDeviceToken(String token);

    /** Whether the intent carries one of the chat's notifications. */
    boolean isValidRemoteNotification(Intent intent);

    /** The chat the notification in the intent is about; an error when the user has no such chat. */
    void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> callback);
}
