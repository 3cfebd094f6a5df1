/*
 * Names a week's position within a month, each carrying the text that toString returns.
 * Week.WeekName.getByDay encodes a position by its ordinal, so the order of these constants
 * affects that output.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum WeekPosition {

    NONE ("NONE"),
    FIRST ("FIRST"),
    SECOND ("SECOND"),
    THIRD ("THIRD"),
    FOURTH ("FOURTH"),
    LAST ("LAST");

    private final String text;

    WeekPosition(String text){
        this.text = text;
    }

    /**
     * Null, empty or unrecognised input yields NONE; valueOf matches exactly, so "first" maps to
     * NONE rather than FIRST.
     */
    public static WeekPosition stringToEnum(String name) {
        WeekPosition weekPosition = NONE;
        if (!TextUtils.isEmpty(name)) {
            try {
                weekPosition = WeekPosition.valueOf(name);
            } catch (IllegalArgumentException e) {
                // ignore this error
            }
        }
        return weekPosition;
    }

    @Override
    public String toString() {
        return text;
    }

}
