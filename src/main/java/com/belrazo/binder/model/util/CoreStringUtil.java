package com.belrazo.binder.model.util;

import android.text.TextUtils;

/**
 * Names of people as the core keeps them.
 */
public class CoreStringUtil {
    private CoreStringUtil() {
    }

    /**
     * "first last" (either may be missing); without a name the email, and without an email the
     * fallback.
     */
    public static String getFullName(String firstName, String lastName, String email, String fallback) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            sb.append(firstName.trim());
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(lastName.trim());
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        return !TextUtils.isEmpty(email) ? email : fallback;
    }
}
