package app.call.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * ImageSpan that centers the image vertically, compensating for font metrics shift.
 */
public class VerticalCenteredImageSpan extends ImageSpan {
	/**
	 * Weak, so the drawable can be collected; getCachedDrawable reloads it through getDrawable
	 * once the reference is cleared.
	 */
	private WeakReference<Drawable> drawableRef;

	public VerticalCenteredImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	private Drawable getCachedDrawable() {
		Drawable drawable = drawableRef != null ? drawableRef.get() : null;
		if (drawable == null) {
			drawable = getDrawable();
			drawableRef = new WeakReference<>(drawable);
		}
		return drawable;
	}

	/**
	 * Draw the image centered vertically relative to the text's baseline region.
	 * This accounts for the descent shift in FontMetrics
	 * to center on the text content height.
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text,
	                 int start, int end, float x, int top, int y, int bottom,
	                 Paint paint) {
		Drawable drawable = getCachedDrawable();
		// Paired with restore below so the translate does not carry over into the rest of the
		// line's drawing.
		canvas.save();

		int drawableHeight = drawable.getIntrinsicHeight();

		// Example: bottom 100, bounds.bottom 40, intrinsic height 40, ascent -28, descent 7 gives
		// 100 - 40 + (40 - 7 - 28) / 2 = 62, using integer division.
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int ascent = fm.ascent;
		int descent = fm.descent;

		// top = line top, bottom = line bottom
		// Content is roughly in middle, but shifted up by descent
		// To center image with text content: subtract descent, then center
		int center  = bottom-drawable.getBounds().bottom+ (drawableHeight - descent + ascent) / 2;

		// Move origin to where we want the image top-left corner
		canvas.translate(x, center);
		drawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Return the drawable's right bound as width and report the paint's own font metrics,
	 * so the image does not change the line height.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text,
	                   int start, int end,
	                   Paint.FontMetricsInt fm) {
		Drawable drawable = getCachedDrawable();
		Rect bounds = drawable.getBounds();
		// fm is null when the caller only needs the width.
		if (fm != null) {
			Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
			fm.ascent = paintFm.ascent;
			fm.descent = paintFm.descent;
			fm.top = paintFm.top;
			fm.bottom = paintFm.bottom;
		}
		// Width is the right edge of the bounds, not the intrinsic width.
		return bounds.right;
	}
}
