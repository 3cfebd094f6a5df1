/*
 * A Glide transformation that paints into a square pooled bitmap whose side is the smaller
 * requested dimension. It draws the ring first as a full disc, then the picture through a scaled
 * shader on a smaller disc over it. equals, hashCode and the disk-cache key are all built from
 * borderWidth and borderColor, so Glide caches one result per ring setting and shares it between
 * equal instances.
 */
package com.belrazo.binder.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops a picture to a circle, optionally inside a ring of borderWidth pixels in borderColor.
 */
public class CircleCrop extends BitmapTransformation {
    private static final String ID = "com.belrazo.binder.ui.drawable.CircleCrop";
    private final int borderWidth;
    private final int borderColor;

    /** A plain circle, no ring. */
    public CircleCrop() {
        // With a zero width the ring branch in transform is skipped, so the colour is never used.
        this(0, 0);
    }

    public CircleCrop(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Keeps the corners outside the circle transparent.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        float c = size / 2f;
        if (borderWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setColor(borderColor);
            canvas.drawCircle(c, c, c, ring);
        }
        // Radius left for the picture: with size 100 and borderWidth 4, the ring is the band from
        // radius 46 to 50.
        float inner = c - borderWidth;
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Fits the picture's shorter side to the inner diameter and centres it, as in a centre
        // crop, so the clamped edges never show inside the circle. For example, a 200x300 picture
        // with inner 46 gives scale 0.46, an image of 92x138 shifted by (4, -19).
        float scale = 2 * inner / Math.min(toTransform.getWidth(), toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(c - toTransform.getWidth() * scale / 2, c - toTransform.getHeight() * scale / 2);
        shader.setLocalMatrix(matrix);
        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        picture.setShader(shader);
        canvas.drawCircle(c, c, inner, picture);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleCrop)) {
            return false;
        }
        CircleCrop other = (CircleCrop) o;
        return borderWidth == other.borderWidth && borderColor == other.borderColor;
    }

    @Override
    public int hashCode() {
        return (ID + borderWidth + "_" + borderColor).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidth + "_" + borderColor).getBytes(StandardCharsets.UTF_8));
    }
}
