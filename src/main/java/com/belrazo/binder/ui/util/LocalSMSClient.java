package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/** Hands a text message to the device's messaging app. */
public final class LocalSMSClient {
    private static final String TAG = "LocalSMSClient";

    private LocalSMSClient() {
    }

    /** Opens the messaging app with the text and no recipient. False when none is installed. */
    public static boolean send(Context context, String message) {
        return send(context, null, message);
    }

    /** Opens the messaging app to the number (none when null) with the text. */
    public static boolean send(Context context, String phoneNumber, String message) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + (phoneNumber != null ? Uri.encode(phoneNumber) : "")));
        if (message != null) {
            intent.putExtra("sms_body", message);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "send: no messaging app");
            return false;
        }
    }
}
