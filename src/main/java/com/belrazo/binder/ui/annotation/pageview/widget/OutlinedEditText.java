package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text whose text can have an outline in a second colour, as bubble and tag text has.
 */
public class OutlinedEditText extends AppCompatEditText {
    private Integer outlineColor;
    private float outlineWidth = 4;

    public OutlinedEditText(Context context) {
        super(context);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The outline colour, or null for none. */
    public void setOutlineColor(Integer color) {
        outlineColor = color;
        invalidate();
    }

    /** Draws the outline under the text: the same lines, stroked in the outline colour. */
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (outlineColor != null && layout != null) {
            TextPaint paint = getPaint();
            int color = paint.getColor();
            Paint.Style style = paint.getStyle();
            float width = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            paint.setColor(outlineColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() - getScrollX(), getExtendedPaddingTop() - getScrollY());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(style);
            paint.setStrokeWidth(width);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
