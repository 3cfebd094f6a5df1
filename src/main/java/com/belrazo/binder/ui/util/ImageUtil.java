package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Bitmaps to files (scaled pictures and thumbnails for uploads) and the sizes pictures are shown
 * at in the chat.
 */
public final class ImageUtil {
    private static final String TAG = "ImageUtil";
    /** Thumbnails are at most this wide and high. */
    private static final int THUMBNAIL_SIZE = 380;

    private ImageUtil() {
    }

    /** Writes the bitmap scaled to fit width x height as JPEG; the file's path, or null. */
    public static String createScaledBitmap(Bitmap bitmap, File target, int width, int height, int quality) {
        Bitmap scaled = scaleToFit(bitmap, width, height);
        return write(scaled, target, Bitmap.CompressFormat.JPEG, quality);
    }

    public static String createThumbnail(Bitmap bitmap, File target, int width, int height, int quality) {
        return createScaledBitmap(bitmap, target, width, height, quality);
    }

    /** A thumbnail of the bitmap in the folder; its path. */
    public static String createThumbnailImage(String folder, Bitmap bitmap) {
        return createScaledBitmap(bitmap, new File(folder, "thumb_" + UUID.randomUUID() + ".jpg"), THUMBNAIL_SIZE,
                THUMBNAIL_SIZE, 90);
    }

    /** A thumbnail of the picture file in the folder; its path, or null when it cannot be read. */
    public static String createThumbnailImage(String folder, String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        return bitmap == null ? null : createThumbnailImage(folder, bitmap);
    }

    public static String saveAsJPEG(Bitmap bitmap, String folder, int quality) {
        return write(bitmap, new File(folder, UUID.randomUUID() + ".jpg"), Bitmap.CompressFormat.JPEG, quality);
    }

    public static String saveAsPNG(Bitmap bitmap, File target, int quality) {
        return write(bitmap, target, Bitmap.CompressFormat.PNG, quality);
    }

    /** The picture's size without decoding its pixels. */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Width and height of the picture file; (0, 0) when it is not one. */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = getBitmapOptions(path);
        return new Pair<>(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    /** The scale that fits a page into a chat bubble (never above 1). */
    public static float getImageRatioForFeedPage(int width, int height) {
        return ratio(width, height, ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_h));
    }

    /** The scale for the smaller page preview of a reply. */
    public static float getImageRatioForReplyFeedPage(int width, int height) {
        return ratio(width, height, ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_width_s));
    }

    /** The scale for a web link's picture, which takes the bubble's width. */
    public static float getImageRatioForWebLinkPage(int width, int height) {
        if (width <= 0) {
            return 0;
        }
        return (float) ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_h) / width;
    }

    private static float ratio(int width, int height, int max) {
        int longer = Math.max(width, height);
        if (longer <= 0) {
            return 0;
        }
        return Math.min(1f, (float) max / longer);
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    private static String write(Bitmap bitmap, File target, Bitmap.CompressFormat format, int quality) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "write: {}", target, e);
            return null;
        }
    }
}
