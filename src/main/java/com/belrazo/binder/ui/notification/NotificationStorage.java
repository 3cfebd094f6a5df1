package com.belrazo.binder.ui.notification;

import android.content.Context;

/**
 * The ids of the notifications shown for conversations, kept in the shared preferences
 * "mx_notification_ids" under the binder id.
 */
public class NotificationStorage {
    private static final String PREFS_NAME = "mx_notification_ids";

    /** The id of the notification shown for the binder, or -1 when none is stored. */
    public static int getExistingNotificationID(Context context, String binderId) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(binderId, -1);
    }
}
