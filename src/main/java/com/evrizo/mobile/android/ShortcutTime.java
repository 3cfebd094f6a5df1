/*
 * Lists preset shortcut durations. Each has an integer id and a minute count, and the two differ:
 * for example, id 3 stands for 15 minutes. getMinutes maps a constant to minutes,
 * getLocalShortcutTime maps minutes back by scanning the constants, and getDisplayName builds an
 * approximate label from string resources.
 */
package com.evrizo.mobile.android;

import android.content.Context;

public enum ShortcutTime {
    SHORTCUT_NO_END_TIME (0),
    SHORTCUT_NEXT_WORKING_DAY (1),
    SHORTCUT_15_MIN (3),
    SHORTCUT_30_MIN (5),
    SHORTCUT_45_MIN (6),
    SHORTCUT_1_HRS (7),
    SHORTCUT_90_MIN (8),
    SHORTCUT_2_HRS (9),
    SHORTCUT_4_HRS (10),
    SHORTCUT_8_HRS (11),
    SHORTCUT_24_HRS (12);

    /**
     * Code returned by getValue; it is not a minute count, and the sequence skips 2 and 4.
     */
    private final int id;


    ShortcutTime(int value) {
        this.id = value;
    }
    public int getValue() { return id; }
    /**
     * Returns the first constant in declaration order whose getMinutes equals the argument, e.g.
     * 90 gives SHORTCUT_90_MIN. An argument of 0 gives SHORTCUT_NO_END_TIME, because
     * SHORTCUT_NEXT_WORKING_DAY also maps to 0 but comes later. An unmatched value such as 100
     * also falls back to SHORTCUT_NO_END_TIME.
     */
    public static ShortcutTime getLocalShortcutTime(long minutes){
        for (int i=0; i<values().length; i++)
            if (ShortcutTime.getMinutes(values()[i])==minutes)
                return values()[i];
        return SHORTCUT_NO_END_TIME;
    }

    public String getDisplayName(Context context){
        String out = name();
        switch (this){
            case SHORTCUT_24_HRS: out = "~24 " + context.getString(R.string.hours);
                break;
            case SHORTCUT_1_HRS: out = "~1 " + context.getString(R.string.hour);
                break;
            case SHORTCUT_2_HRS: out = "~2 " + context.getString(R.string.hours);
                break;
            case SHORTCUT_4_HRS: out = "~4 " + context.getString(R.string.hours);
                break;
            case SHORTCUT_8_HRS: out = "~8 " + context.getString(R.string.hours);
                break;
            // Joins two resources as ~1, the hour string, 30, then the minutes string.
            case SHORTCUT_90_MIN: out = "~1 " + context.getString(R.string.hour) + " 30 " + context.getString(R.string.minutes);
                break;
            case SHORTCUT_45_MIN: out = "~45 " + context.getString(R.string.minutes);
                break;
            case SHORTCUT_30_MIN: out = "~30 " + context.getString(R.string.minutes);
                break;
            case SHORTCUT_15_MIN: out = "~15 " + context.getString(R.string.minutes);
                break;
            case SHORTCUT_NEXT_WORKING_DAY: out = context.getString(R.string.until_next_workday);
                break;
            case SHORTCUT_NO_END_TIME: out = context.getString(R.string.activity_never_ends);
                break;
        }
        return out;
    }
    public static long getMinutes(ShortcutTime time){
        switch (time){
            case SHORTCUT_NO_END_TIME: return 0;
            case SHORTCUT_15_MIN: return 15;
            case SHORTCUT_30_MIN: return 30;
            case SHORTCUT_45_MIN: return 45;
            case SHORTCUT_1_HRS: return 60;
            case SHORTCUT_90_MIN: return 90;
            case SHORTCUT_2_HRS: return 120;
            case SHORTCUT_4_HRS: return 240;
            case SHORTCUT_8_HRS: return 480;
            case SHORTCUT_24_HRS: return 1440;
        }
        // SHORTCUT_NEXT_WORKING_DAY has no case, so it reaches this fallback and gets 0, the same
        // as SHORTCUT_NO_END_TIME.
        return 0;
    }
}
