// Stand-in for the Places compatibility library's AutocompletePrediction (no registry serves it).
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

/**
 * One suggestion for a query, with the id to fetch its Place by.
 */
public class AutocompletePrediction {

    private final String placeId;
    private final CharSequence primaryText;

    AutocompletePrediction(String placeId, CharSequence primaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's name; the stand-in marks no matched parts, so the style is not applied. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }
}
