package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the embedded UI shows them, in the device's locale, time zone and 12/24 hour
 * setting. Times are epoch milliseconds.
 */
public final class DateFormatUtil {
    /** The form dates arrive in from the server as text. */
    private static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    private DateFormatUtil() {
    }

    private static Context context() {
        return ApplicationDelegate.getContext();
    }

    /** "Jan 5, 2024". */
    public static String formatDate(long when) {
        return DateUtils.formatDateTime(context(), when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * The date, with the weekday and/or the year when asked; today shows as "Today" and yesterday
     * as "Yesterday".
     */
    public static String formatDate(long when, boolean showWeekday, boolean showYear) {
        if (DateUtils.isToday(when)) {
            return context().getString(R.string.Today);
        }
        if (DateUtils.isToday(when + DateUtils.DAY_IN_MILLIS)) {
            return context().getString(R.string.Yesterday);
        }
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        if (showWeekday) {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        }
        flags |= showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR;
        return DateUtils.formatDateTime(context(), when, flags);
    }

    /** Parses a server date ("2024-01-05T09:30:00"); null when it is not one. */
    public static Date formatDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date and the time; with fullFormat the date is written out in full. */
    public static String formatDateTime(long when, boolean fullFormat) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR;
        if (!fullFormat) {
            flags |= DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context(), when, flags);
    }

    /** The time of day only: "9:30 AM" or "09:30". */
    public static String formatOnlyTime(long when) {
        return DateUtils.formatDateTime(context(), when, DateUtils.FORMAT_SHOW_TIME);
    }

    /** The time for today, else the date and time. */
    public static String formatTime(long when) {
        if (DateUtils.isToday(when)) {
            return formatOnlyTime(when);
        }
        return formatDateTime(when, false);
    }

    /** "Today", "Yesterday", "3 days ago", else the date of then, seen from now. */
    public static String formatDaysAgo(long now, long then) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(then);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        int days = (int) ((startOfDay(b) - startOfDay(a)) / DateUtils.DAY_IN_MILLIS);
        if (days <= 0) {
            return formatOnlyTime(then);
        }
        if (days == 1) {
            return context().getString(R.string.Yesterday);
        }
        if (days < 7) {
            return context().getResources().getQuantityString(R.plurals.x_days_ago, days, days);
        }
        return formatDate(then);
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether the time has gone by. */
    public static boolean isPassed(long when) {
        return when < System.currentTimeMillis();
    }

    /** Now as a name part: "20240105_093000". */
    public static String getLocalDateTimeString(Context context) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    static DateFormat shortDate() {
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }
}
