/*
 * Turns a length in milliseconds into hour and minute words, falling back to seconds only when
 * both are zero.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.sdk.R;

/**
 * A length of time as words: "1 hr 30 min", "45 min", "30 sec".
 */
public final class DurationUtils {
    private DurationUtils() {
    }

    /** millis is the length in milliseconds. */
    public static String format(Context context, long millis) {
        // Partial seconds are dropped and negative lengths count as 0; 5,430,000 ms gives 5430 s,
        // so 1 hour, 30 minutes and 30 seconds.
        long totalSeconds = Math.max(0, millis / 1000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(context.getString(R.string.x_hr, hours));
        }
        if (minutes > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(context.getString(R.string.x_min, minutes));
        }
        // Seconds show only when hours and minutes are both zero, so 5,430,000 ms drops its 30
        // seconds.
        if (sb.length() == 0) {
            sb.append(context.getString(R.string.x_sec, seconds));
        }
        return sb.toString();
    }
}
