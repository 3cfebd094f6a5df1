/*
 * Lists the two availability states of a shortcut, which ShortcutDTO maps onto its available
 * boolean.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import android.text.TextUtils;

public enum ShortcutAvailability
{
    Available ("Available"),
    DoNotDisturb ("DoNotDisturb");

    private final String text;

    ShortcutAvailability(final String text) {
        this.text = text;
    }

    /**
     * Returns Available for null, empty or unmatched text such as "available", since valueOf is
     * case-sensitive and the caught exception leaves the default in place.
     */
    public static ShortcutAvailability stringToEnum(final String text)
    {
        ShortcutAvailability result = ShortcutAvailability.Available;
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                result = ShortcutAvailability.valueOf(text);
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
