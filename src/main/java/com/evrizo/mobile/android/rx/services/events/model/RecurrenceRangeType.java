/*
 * Names the ways a recurrence can end, each carrying the text that toString returns; stringToEnum
 * turns a server string into a constant.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum RecurrenceRangeType {

    NONE("NONE"),
    END_DATE("END_DATE"),
    NUMBERED("NUMBERED");

    private final String text;

    RecurrenceRangeType(String text) {
        this.text = text;
    }

    /**
     * Null, empty or unknown names give NONE. valueOf is case-sensitive, so "END_DATE" maps to
     * END_DATE but "end_date" falls back to NONE.
     */
    public static RecurrenceRangeType stringToEnum(String name) {
        RecurrenceRangeType type = NONE;
        if (!TextUtils.isEmpty(name)) {
            try {
                type = RecurrenceRangeType.valueOf(name);
            } catch (IllegalArgumentException e) {
                // ignore this error
            }
        }
        return type;
    }

    @Override
    public String toString() {
        return text;
    }

}
