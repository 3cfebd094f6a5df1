package com.belrazo.binder.model.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/**
 * Hands media to the device's players.
 */
public class CoreDeviceUtil {
    private static final String TAG = "CoreDeviceUtil";

    private CoreDeviceUtil() {
    }

    /** Plays the audio at the address in the device's player. */
    public static void playAudio(Activity activity, Uri uri) {
        view(activity, uri, "audio/*", false);
    }

    /**
     * Plays the video at the address in the device's player; newTask starts the player in a task
     * of its own.
     */
    public static void playVideo(Activity activity, Uri uri, String mimeType, boolean newTask) {
        view(activity, uri, mimeType != null ? mimeType : "video/*", newTask);
    }

    private static void view(Activity activity, Uri uri, String mimeType, boolean newTask) {
        if (activity == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no player for " + mimeType, e);
        }
    }
}
