/*
 * A Drawable that fills a disc in a given colour and draws a resource icon centred on it, sized
 * from the bounds at each draw.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The mark on a signer who has fields: a disc in the signer's colour with an icon (a check) on it.
 */
public class CompletedBadge extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable icon;

    public CompletedBadge(int color, int iconRes) {
        paint.setColor(color);
        icon = ContextCompat.getDrawable(ApplicationDelegate.getContext(), iconRes);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        // The disc fits the smaller side, and the icon square is as wide as the radius: bounds of
        // 40 by 30 give r = 15 and inset round(7.5) = 8, so a 16 by 16 icon sits at the centre.
        float r = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
        // A resource that fails to load leaves just the disc.
        if (icon != null) {
            int inset = Math.round(r * 0.5f);
            icon.setBounds(b.centerX() - inset, b.centerY() - inset, b.centerX() + inset, b.centerY() + inset);
            icon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the disc's paint, not the icon.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the disc stay clear.
        return PixelFormat.TRANSLUCENT;
    }
}
