package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The orientation an image's EXIF data records, and the bitmap turned (and mirrored) upright by it.
 */
public class ExifBitmapUtils {
    private static final String TAG = "ExifBitmapUtils";

    private final int orientation;

    protected ExifBitmapUtils(int orientation) {
        this.orientation = orientation;
    }

    /** For the image file at the path; null when its EXIF data cannot be read. */
    public static ExifBitmapUtils createExifBitmapAdjuster(String path) {
        if (path == null) {
            return null;
        }
        try {
            return of(new ExifInterface(path));
        } catch (IOException e) {
            Log.w(TAG, "createExifBitmapAdjuster: " + e.getMessage());
            return null;
        }
    }

    /** For the image in the stream (read, not closed); null when its EXIF data cannot be read. */
    public static ExifBitmapUtils createExifBitmapAdjuster(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            return of(new ExifInterface(is));
        } catch (IOException e) {
            Log.w(TAG, "createExifBitmapAdjuster: " + e.getMessage());
            return null;
        }
    }

    /** For the image at the content or file uri; never null (upright when unreadable). */
    public static ExifBitmapUtils createExifBitmapAdjusterFromUri(Uri uri) {
        ExifBitmapUtils result = null;
        if (uri != null) {
            if ("file".equals(uri.getScheme())) {
                result = createExifBitmapAdjuster(uri.getPath());
            } else {
                InputStream is = null;
                try {
                    is = ApplicationDelegate.getContext().getContentResolver().openInputStream(uri);
                    result = createExifBitmapAdjuster(is);
                } catch (IOException | SecurityException e) {
                    Log.w(TAG, "createExifBitmapAdjusterFromUri: " + e.getMessage());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return result != null ? result : new ExifBitmapUtils(ExifInterface.ORIENTATION_NORMAL);
    }

    private static ExifBitmapUtils of(ExifInterface exif) {
        return new ExifBitmapUtils(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL));
    }

    public int getOrientation() {
        return orientation;
    }

    /** The clockwise rotation, in degrees, that makes the image upright: 0, 90, 180 or 270. */
    public int getRotation() {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 270;
            default:
                return 0;
        }
    }

    private boolean isMirrored() {
        return orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL
                || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                || orientation == ExifInterface.ORIENTATION_TRANSVERSE;
    }

    /**
     * The bitmap turned upright; the same bitmap when it already is. A new bitmap replaces the
     * given one, which is then recycled.
     */
    public Bitmap getOrientationAdjustedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int rotation = getRotation();
        boolean mirrored = isMirrored();
        if (rotation == 0 && !mirrored) {
            return bitmap;
        }
        Matrix m = new Matrix();
        if (mirrored) {
            m.postScale(-1, 1);
        }
        if (rotation != 0) {
            m.postRotate(rotation);
        }
        try {
            Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (out != bitmap) {
                bitmap.recycle();
            }
            return out;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "getOrientationAdjustedBitmap", e);
            return bitmap;
        }
    }
}
