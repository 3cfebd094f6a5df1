package com.belrazo.isdk.util;

/**
 * String checks shared by the SDK and its UI.
 */
public final class TextUtils {
    private TextUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
