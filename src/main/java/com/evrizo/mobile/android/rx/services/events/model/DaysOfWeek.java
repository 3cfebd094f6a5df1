package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

/**
 * Defines set of constants for each available option for specifying event recurrence days of week
 *
 */
public enum DaysOfWeek {

    MO("MO"),           // Monday
    TU("TU"),           // Tuesday
    WE("WE"),           // Wednesday
    TH("TH"),           // Thursday
    FR("FR"),           // Friday
    SA("SA"),           // Saturday
    SU("SU"),           // Sunday
    Day("Day"),         // Day
    Weekday("Weekday"), // Weekday (Mo-Fr)
    WeekendDay("WeekendDay"), // Weekend Day (Sa-Su)
    /**
     * The text "None" differs from the constant name. toString gives "None", while valueOf accepts
     * only "NONE".
     */
    NONE("None");           // special case for error handling

    private final String text;

    DaysOfWeek(String text) {
        this.text = text;
    }

    /**
     * Convert enum to its string representation
     * @return String representation of enumeration
     */
    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Convert string representation of enum to enumeration value. In case it is not recognized, null or empty, NONE is returned
     * @param str String representation of enumeration
     * @return Enumeration value
     */
    public static DaysOfWeek stringToEnum(String str) {
        // valueOf matches constant names exactly and is case sensitive. "MO" gives MO, but "mo" or
        // "Monday" fall back to NONE. "None" also ends as NONE, through the catch.
        DaysOfWeek result = NONE;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = DaysOfWeek.valueOf(str);
            } catch (IllegalArgumentException e) {
                // unknown value, keep NONE
            }
        }
        return result;
    }

}
