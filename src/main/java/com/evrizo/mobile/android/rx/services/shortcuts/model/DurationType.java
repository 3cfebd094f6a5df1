/*
 * Lists the duration kinds a shortcut can carry, each with the upper-case text that toString
 * returns and ShortcutDTO stores.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import android.text.TextUtils;

public enum DurationType
{
    NoEndTime ("NO_END_TIME"),
    UntilNextWorkingDay ("UNTIL_NEXT_WORKING_DAY"),
    Minutes ("MINUTES");

    private final String text;

    DurationType(final String text) {
        this.text = text;
    }

    /**
     * valueOf matches the declared constant names exactly, so "Minutes" gives Minutes. Null, empty
     * or unknown text gives NoEndTime.
     */
    public static DurationType stringToEnum(final String text) {
        DurationType result = DurationType.NoEndTime;
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                result = DurationType.valueOf(text);
            }
            catch (final IllegalArgumentException e)
            {
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return text;
    }
}
