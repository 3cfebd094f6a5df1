/*
 * Copies text to the system clipboard as an unlabeled plain-text clip; when no clipboard service
 * is returned, nothing is copied.
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardUtil {
    private ClipboardUtil() {
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // This replaces whatever clip was there before.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
