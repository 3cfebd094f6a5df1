package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.vo.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for uploads: the uris a picker returned, and the size warning for large uploads.
 */
public final class MXFileUtil {
    /** Above this total an upload warns that it will take a while: 100 MB. */
    public static final long LARGE_UPLOAD_BYTES = 100L * 1024 * 1024;

    private MXFileUtil() {
    }

    /** The picked uris, from the clip data (several) or the data (one). */
    public static List<Uri> getUriListFromIntent(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public static boolean isFileListSizeLarger(List<FileInfo> files) {
        long total = 0;
        for (FileInfo f : files) {
            total += f.getSize();
        }
        return total > LARGE_UPLOAD_BYTES;
    }

    public static boolean isFileListSizeLarger(long[] sizes) {
        long total = 0;
        for (long s : sizes) {
            total += s;
        }
        return total > LARGE_UPLOAD_BYTES;
    }

    /**
     * The files' combined size in megabytes, one decimal ("2.5"); files that do not exist count 0.
     */
    public static String getFileSizes(List<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String p : paths) {
                if (p != null) {
                    java.io.File f = new java.io.File(p);
                    if (f.isFile()) {
                        total += f.length();
                    }
                }
            }
        }
        return String.format(java.util.Locale.US, "%.1f", total / (1024d * 1024d));
    }
}
