/*
 * Paints straight from its bounds on each draw, with no bitmap. From the outside in, it draws the
 * border disc, the gap disc and a third disc again in the border colour, then puts the initials in
 * white on the last one. Every colour passes through withAlpha, so the drawable's alpha fades all
 * layers together.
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
 * A signer without a picture: their initials on a disc in the signer's colour, inside the same two
 * rings as SignerCircleCrop draws around pictures.
 */
public class SignerCirclePlaceholder extends Drawable {
    private final String initials;
    private final int borderWidth;
    private final int borderColor;
    private final int gapWidth;
    private final int gapColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public SignerCirclePlaceholder(String initials, int borderWidth, int borderColor, int gapWidth, int gapColor) {
        this.initials = initials == null ? "" : initials;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.gapWidth = gapWidth;
        this.gapColor = gapColor;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        float c = Math.min(b.width(), b.height()) / 2f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        paint.setStyle(Paint.Style.FILL);
        // setColor would overwrite the alpha set in setAlpha, so each colour carries the faded
        // alpha itself.
        paint.setColor(withAlpha(borderColor));
        canvas.drawCircle(cx, cy, c, paint);
        paint.setColor(withAlpha(gapColor));
        canvas.drawCircle(cx, cy, c - borderWidth, paint);
        paint.setColor(withAlpha(borderColor));
        // The widths are subtracted as in SignerCircleCrop, so a placeholder and a cropped picture
        // of the same size show rings of the same widths.
        float inner = c - borderWidth - gapWidth;
        canvas.drawCircle(cx, cy, inner, paint);
        paint.setColor(withAlpha(Color.WHITE));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(inner * 0.8f);
        canvas.drawText(initials, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    private int withAlpha(int color) {
        // Multiplies the colour's own alpha by the drawable's alpha. An opaque colour with alpha
        // 128 gives 255*128/255 = 128 in the top byte, and the product is at most 65025, so it
        // fits in an int before the division.
        return (color & 0x00FFFFFF) | ((Color.alpha(color) * alpha / 255) << 24);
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
