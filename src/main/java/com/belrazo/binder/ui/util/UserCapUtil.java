package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.text.format.Formatter;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.common.EventListener;

import java.io.File;
import java.util.List;

/**
 * The signed-in user's service limits (capabilities), read from the user's properties; a limit
 * that is not set does not limit. The keys: "cap_max_file_size" (bytes, 0 none),
 * "cap_max_meet_users" (0 none), "cap_message_history_days" (0 all), "cap_allow_meet_recording",
 * "cap_allow_meet_telephony", "cap_allow_meet_voip" ("false" forbids), and the same three allow
 * keys prefixed "meet_owner_" for the owner of the meet the user is in. The check* methods return
 * true when the limit is exceeded, after telling the user.
 */
public final class UserCapUtil {
    /** The error code the server answers a meet request with when a limit stops it. */
    public static final int ERROR_MEET_LIMITATION = 413;

    private UserCapUtil() {
    }

    private static String cap(String key) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        String userId = sdk != null ? sdk.getUserId() : null;
        if (userId == null) {
            return null;
        }
        return sdk.getPropertyStringValue(userId, null, key);
    }

    private static long capLong(String key) {
        String v = cap(key);
        if (TextUtils.isEmpty(v)) {
            return 0;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean capAllowed(String key) {
        return !"false".equalsIgnoreCase(cap(key));
    }

    public static long getMaxFileSize() {
        return capLong("cap_max_file_size");
    }

    public static boolean getAllowMeetRecording() {
        return capAllowed("cap_allow_meet_recording");
    }

    public static boolean getAllowMeetTelephony() {
        return capAllowed("cap_allow_meet_telephony");
    }

    public static boolean getAllowMeetVOIP() {
        return capAllowed("cap_allow_meet_voip");
    }

    public static boolean getMeetOwnerAllowMeetRecording() {
        return capAllowed("meet_owner_cap_allow_meet_recording");
    }

    public static boolean getMeetOwnerAllowMeetTelephony() {
        return capAllowed("meet_owner_cap_allow_meet_telephony");
    }

    public static boolean getMeetOwnerAllowMeetVOIP() {
        return capAllowed("meet_owner_cap_allow_meet_voip");
    }

    private static void showFileTooLarge(long max) {
        if (ApplicationDelegate.getContext() == null) {
            return;
        }
        UIDevice.showLongToast(ApplicationDelegate.getContext(), "The file is larger than the "
                + Formatter.formatShortFileSize(ApplicationDelegate.getContext(), max) + " you may upload.");
    }

    /** True, after telling the user, when a file of this size may not be uploaded. */
    public static boolean checkFileSize(long size) {
        long max = getMaxFileSize();
        if (max > 0 && size > max) {
            showFileTooLarge(max);
            return true;
        }
        return false;
    }

    /** As checkFileSize(long), for the file at the path. */
    public static boolean checkFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return checkFileSize(new File(path).length());
    }

    /** True, after telling the user, when any of the files may not be uploaded. */
    public static boolean checkFilesSize(List<FileInfo> files) {
        if (files == null) {
            return false;
        }
        long max = getMaxFileSize();
        if (max <= 0) {
            return false;
        }
        for (FileInfo f : files) {
            if (f != null && f.getSize() > max) {
                showFileTooLarge(max);
                return true;
            }
        }
        return false;
    }

    /**
     * True when the feed is older than the message history the user may see; the listener, when
     * there is one, is then told the feed's time.
     */
    public static boolean checkCObjectFeedLimitation(BinderFeed feed, EventListener<Long> listener) {
        if (feed == null) {
            return false;
        }
        long days = capLong("cap_message_history_days");
        if (days <= 0) {
            return false;
        }
        long oldest = System.currentTimeMillis() - days * 24L * 3600L * 1000L;
        long time = feed.getCreatedTime();
        if (time > 0 && time < oldest) {
            if (listener != null) {
                listener.onEvent(time);
            }
            return true;
        }
        return false;
    }

    /** True, after telling the user, when a meet of this many users is over the limit. */
    public static boolean checkSessionUsersLimitation(boolean isHost, int users) {
        long max = capLong("cap_max_meet_users");
        if (max > 0 && users > max) {
            if (ApplicationDelegate.getContext() != null) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), isHost
                        ? "Your plan allows " + max + " participants in a meeting."
                        : "This meeting is full.");
            }
            return true;
        }
        return false;
    }

    /** Tells the user when a meet request failed on a limit; false for other errors. */
    public static boolean checkMeetLimitationErrorCode(int errorCode) {
        if (errorCode == ERROR_MEET_LIMITATION) {
            if (ApplicationDelegate.getContext() != null) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), "A limit of your plan stops this.");
            }
            return true;
        }
        return false;
    }
}
