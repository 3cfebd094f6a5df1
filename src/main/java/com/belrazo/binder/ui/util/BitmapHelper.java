package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes bitmaps to files. */
public final class BitmapHelper {
    private static final String TAG = "BitmapHelper";
    /** The longer side of a thumbnail made with size 0. */
    public static final int DEFAULT_THUMBNAIL_SIZE = 256;

    private BitmapHelper() {
    }

    /**
     * Saves the bitmap to the file, quality 90 for lossy formats, and returns the file's path, or
     * null when it could not be written. With {@code recycle} the bitmap is recycled afterwards.
     */
    public static String saveImage(Bitmap bitmap, boolean recycle, Bitmap.CompressFormat format, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format != null ? format : Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveImage: " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Saves a JPEG thumbnail of the bitmap, its longer side {@code size} pixels
     * (DEFAULT_THUMBNAIL_SIZE when 0), and returns its path; the bitmap itself is kept.
     */
    public static String createThumbnailImage(Bitmap bitmap, int size, File file) {
        if (bitmap == null) {
            return null;
        }
        int max = size > 0 ? size : DEFAULT_THUMBNAIL_SIZE;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap thumb = bitmap;
        if (w > max || h > max) {
            float scale = (float) max / Math.max(w, h);
            thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        return saveImage(thumb, thumb != bitmap, Bitmap.CompressFormat.JPEG, file);
    }
}
