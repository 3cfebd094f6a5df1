/*
 * Paints three nested discs into a square pooled bitmap whose side is the smaller requested
 * dimension, each covering the middle of the one before. First comes the border colour at full
 * radius, then the gap colour inside it, then the picture through a scaled shader in what is left.
 * The rings are drawn whatever their widths. All four ring fields feed equals, hashCode and the
 * disk-cache key alike, so Glide caches a separate result for each combination of widths and
 * colours.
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
 * Crops a signer's picture to a circle inside two rings: an outer ring in the signer's colour and
 * an inner gap ring (white), so signers can be told apart by colour.
 */
public class SignerCircleCrop extends BitmapTransformation {
    private static final String ID = "com.belrazo.binder.ui.drawable.SignerCircleCrop";
    private final int borderWidth;
    private final int borderColor;
    private final int gapWidth;
    private final int gapColor;

    public SignerCircleCrop(int borderWidth, int borderColor, int gapWidth, int gapColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.gapWidth = gapWidth;
        this.gapColor = gapColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Keeps the corners outside the outer disc transparent.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        float c = size / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        canvas.drawCircle(c, c, c, paint);
        paint.setColor(gapColor);
        // With size 100, borderWidth 3 and gapWidth 2, the border band runs from radius 47 to 50,
        // the gap band from 45 to 47, and the picture fills radius 45.
        canvas.drawCircle(c, c, c - borderWidth, paint);
        float inner = c - borderWidth - gapWidth;
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Fits the picture's shorter side to the inner diameter and centres it, as in a centre
        // crop, so the clamped edges stay outside the circle.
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
        if (!(o instanceof SignerCircleCrop)) {
            return false;
        }
        SignerCircleCrop other = (SignerCircleCrop) o;
        return borderWidth == other.borderWidth && borderColor == other.borderColor && gapWidth == other.gapWidth
                && gapColor == other.gapColor;
    }

    @Override
    public int hashCode() {
        // Built from the same string as the disk-cache key below, so both caches tell
        // transformations apart by the same four values.
        return (ID + borderWidth + "_" + borderColor + "_" + gapWidth + "_" + gapColor).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidth + "_" + borderColor + "_" + gapWidth + "_" + gapColor)
                .getBytes(StandardCharsets.UTF_8));
    }
}
