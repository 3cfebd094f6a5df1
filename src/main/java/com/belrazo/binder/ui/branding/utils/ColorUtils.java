package com.belrazo.binder.ui.branding.utils;

import android.graphics.Color;

/**
 * Color arithmetic for picking text that reads well on a background.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** Perceived brightness 0..255 (ITU-R BT.601 weights): white is 255, black 0. */
    public static int caculateBrightness(int color) {
        return (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }
}
