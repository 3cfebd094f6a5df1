/*
 * Lists what a shortcut does to call diversion. Each constant's text equals its name, so toString
 * and stringToEnum round-trip.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import android.text.TextUtils;

public enum ShortcutActivityDiversionMode
{
    DoNotChangeDiversion ("DoNotChangeDiversion"),
    SetDiversion ("SetDiversion"),
    ClearDiversion ("ClearDiversion");

    private final String text;

    ShortcutActivityDiversionMode(final String text) {
        this.text = text;
    }

    /**
     * Null or empty text falls back to DoNotChangeDiversion, and so does unmatched text such as
     * "setdiversion", because valueOf is case-sensitive. The caught exception is the unmatched
     * case.
     */
    public static ShortcutActivityDiversionMode stringToEnum(final String text)
    {
        ShortcutActivityDiversionMode result = ShortcutActivityDiversionMode.DoNotChangeDiversion;
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                result = ShortcutActivityDiversionMode.valueOf(text);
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
