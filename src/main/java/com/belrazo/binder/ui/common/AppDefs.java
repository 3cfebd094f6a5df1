package com.belrazo.binder.ui.common;

import android.graphics.Color;

/**
 * Fixed sizes and colors of the embedded UI's pictures. Sizes are {width, height} in pixels.
 */
public final class AppDefs {
    /** Binder cover pictures are loaded at most this big. */
    public static final int[] MAX_IMG_SIZE_BINDER_COVER = {256, 256};
    /** Page thumbnails in the file lists. */
    public static final int[] PAGE_THUMBNAIL_LARGE_SIZE = {360, 480};
    public static final int[] PAGE_THUMBNAIL_SMALL_SIZE = {180, 240};
    /** Backgrounds of pages grouped in the file lists, one per group in turn. */
    public static final int[] GROUP_PAGE_COLORS = {
            Color.rgb(0xE3, 0xF2, 0xFD), Color.rgb(0xE8, 0xF5, 0xE9), Color.rgb(0xFF, 0xF3, 0xE0),
            Color.rgb(0xF3, 0xE5, 0xF5), Color.rgb(0xFC, 0xE4, 0xEC)};

    private AppDefs() {
    }
}
