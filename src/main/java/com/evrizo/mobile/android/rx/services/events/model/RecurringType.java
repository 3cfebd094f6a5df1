/*
 * Names the repeat patterns an event can follow, each carrying the text that toString returns, and
 * maps server strings to constants through stringToEnum.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum RecurringType {

    NONE("NONE"),
    DAILY("DAILY"),
    WEEKLY("WEEKLY"),
    BIWEEKLY("BIWEEKLY"),
    MONTHLY("MONTHLY"),
    YEARLY("YEARLY"),
    MONTHLY_ABSOLUTE("MONTHLY_ABSOLUTE"),
    MONTHLY_RELATIVE("MONTHLY_RELATIVE"),
    YEARLY_ABSOLUTE("YEARLY_ABSOLUTE"),
    YEARLY_RELATIVE("YEARLY_RELATIVE");

    private final String text;

    RecurringType(String text) {
        this.text = text;
    }

    /**
     * Any name that valueOf rejects is swallowed and yields NONE, as do null and empty input; the
     * match is case-sensitive, so "WEEKLY" gives WEEKLY while "weekly" gives NONE.
     */
    public static RecurringType stringToEnum(String name) {
        RecurringType type = NONE;
        if (!TextUtils.isEmpty(name)) {
            try {
                type = RecurringType.valueOf(name);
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
