// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (no registry
// serves the library).
package com.github.mikephil.charting.utils;

/**
 * Ready colour palettes for data sets. The colours here are the stand-in's own.
 */
public class ColorTemplate {

    public static final int[] LIBERTY_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFFE53935, 0xFF8E24AA
    };
    public static final int[] JOYFUL_COLORS = {
            0xFFFF7043, 0xFFFFCA28, 0xFF66BB6A, 0xFF29B6F6, 0xFFAB47BC
    };
    public static final int[] PASTEL_COLORS = {
            0xFF90CAF9, 0xFFA5D6A7, 0xFFFFF59D, 0xFFEF9A9A, 0xFFCE93D8
    };
    public static final int[] COLORFUL_COLORS = {
            0xFFD81B60, 0xFFF4511E, 0xFFC0CA33, 0xFF00897B, 0xFF3949AB
    };
    public static final int[] VORDIPLOM_COLORS = {
            0xFF80CBC4, 0xFFFFCC80, 0xFFB39DDB, 0xFFC5E1A5, 0xFFF48FB1
    };

    /** A light blue. */
    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
