/*
 * Draws a filled disc whose radius runs from a third of half the content's short side up to that
 * whole half, scaled by strokeSize. A grey ring shows the selected or pressed state. Setters and
 * Observer updates only store values and invalidate, so onDraw always recomputes the geometry from
 * the current size.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A colour swatch of the annotation panel: a disc in its colour, drawn larger for a larger stroke
 * size. It observes the panel's tool state, which pushes the current stroke size (an Integer).
 */
public class ColorButton extends View implements Observer {
    /** Stroke sizes are drawn relative to this one, which fills the button. */
    private static final int MAX_STROKE_SIZE = 20;
    private int filledColor = Color.BLACK;
    /**
     * Half the maximum, which draws midway between the smallest and largest disc.
     */
    private int strokeSize = MAX_STROKE_SIZE / 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object value) {
        if (value instanceof Integer) {
            // Any other notification value is ignored.
            setStrokeSize((Integer) value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a 60x60 content area, max is 30 and min is 10. strokeSize 10 gives a radius of 10 +
        // 20 * 0.5 = 20; 20 or more gives 30; a negative size gives 10.
        float max = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float min = max / 3f;
        float r = min + (max - min) * Math.min(1f, Math.max(0, strokeSize) / (float) MAX_STROKE_SIZE);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(filledColor);
        canvas.drawCircle(cx, cy, r, paint);
        if (isSelected() || isPressed()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(0xFF888888);
            // Radius max - 1 with a 2px stroke keeps the ring within the content square, around
            // the largest possible disc.
            canvas.drawCircle(cx, cy, max - 1, paint);
        }
    }
}
