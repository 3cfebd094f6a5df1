package com.belrazo.binder.ui.util;

import android.util.Patterns;

/**
 * Text checks of the embedded UI.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The part before "@": "ann@example.com" gives "ann"; text without "@" is returned whole. */
    public static String getEmailPrefix(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /** The last path segment: "/a/b/c.pdf" gives "c.pdf". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** Whether the text is an http(s) web address. */
    public static boolean isWeblink(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"))
                && Patterns.WEB_URL.matcher(text).matches();
    }
}
