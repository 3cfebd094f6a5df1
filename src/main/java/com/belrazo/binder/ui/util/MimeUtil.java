package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

/**
 * The MIME type of a file or address, from its extension; null when the extension is unknown.
 */
public final class MimeUtil {
    private MimeUtil() {
    }

    public static String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            int dot = url.lastIndexOf('.');
            extension = dot >= 0 ? url.substring(dot + 1) : "";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
