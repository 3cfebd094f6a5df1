package com.belrazo.sdk.common.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

/**
 * Keeps the device's push token (in the SDK's settings, for the next sign-in to register) and
 * finds the chat a notification names by its "board_id" extra.
 */
public class NotificationManagerImpl implements NotificationManager {
    private static final String TAG = "NotificationManagerImpl";
    static final String KEY_DEVICE_TOKEN = "push_device_token";
    /** The error code when the notification names no chat of the user. */
    public static final int ERROR_CHAT_NOT_FOUND = 404;

    /** The token set last, or null. */
    public static String getNotificationDeviceToken() {
        return GlobalSettings.read(KEY_DEVICE_TOKEN, null);
    }

    @Override
    public void setNotificationDeviceToken(String token) {
        if (TextUtils.isEmpty(token)) {
            GlobalSettings.delete(KEY_DEVICE_TOKEN);
        } else {
            GlobalSettings.write(KEY_DEVICE_TOKEN, token);
        }
        Log.i(TAG, "device token " + (TextUtils.isEmpty(token) ? "cleared" : "set"));
    }

    @Override
    public boolean isValidRemoteNotification(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        return extras != null && extras.getString(NotificationHelper.ACTION_LOC_KEY) != null;
    }

    @Override
    public void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> callback) {
        if (callback == null) {
            return;
        }
        String boardId = intent != null ? intent.getStringExtra(NotificationHelper.BINDER_ID) : null;
        if (TextUtils.isEmpty(boardId)) {
            callback.onError(ERROR_CHAT_NOT_FOUND, "the notification names no chat");
            return;
        }
        Chat chat = new ChatRepoImpl().getChatById(boardId);
        if (chat == null) {
            callback.onError(ERROR_CHAT_NOT_FOUND, "no chat " + boardId);
        } else {
            callback.onCompleted(chat);
        }
    }
}
