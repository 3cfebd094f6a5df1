/*
 * Paints straight from its bounds on each draw, with no bitmap. It draws a disc with a radius of
 * half the shorter side, centred in the bounds, then the initials sized to that radius. The alpha
 * from setAlpha is applied again at each paint step.
 */
package com.belrazo.binder.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Someone without a picture: their initials in white on a grey disc that fills the bounds.
 */
public class CirclePlaceholder extends Drawable {
    private static final int DISC_COLOR = 0xFFB0B5BB;
    private final String initials;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public CirclePlaceholder(String initials) {
        // Null becomes empty, so draw then shows only the disc.
        this.initials = initials == null ? "" : initials;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DISC_COLOR);
        // setColor replaces the paint's alpha with the colour's own, so the stored alpha has to be
        // set again after every colour change.
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r * 0.8f);
        // Moves the baseline so the middle of the text sits on cy. ascent is negative, so ascent
        // -30 and descent 8 put the baseline 11 pixels below the centre.
        canvas.drawText(initials, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
