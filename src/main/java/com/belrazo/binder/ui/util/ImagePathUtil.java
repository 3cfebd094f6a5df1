package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/** Turns the image locations the UI is given into uris. */
public final class ImagePathUtil {
    private ImagePathUtil() {
    }

    /**
     * A uri for a local path ("/sdcard/a.png" gives file:///sdcard/a.png), or for text that is a uri
     * already (content://, file://, http(s)://, android.resource://). Null for empty text.
     */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("/")) {
            return Uri.fromFile(new File(path));
        }
        Uri uri = Uri.parse(path);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(path));
    }
}
