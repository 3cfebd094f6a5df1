package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/** Hands a message to the device's mail app. */
public final class LocalMailClient {
    private static final String TAG = "LocalMailClient";

    private LocalMailClient() {
    }

    /**
     * Opens a mail composer for the recipients (none when null) with the subject and body. Returns
     * false when no mail app is installed.
     */
    public static boolean send(Context context, String[] to, String subject, String body) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null && to.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "send: no mail app");
            return false;
        }
    }
}
