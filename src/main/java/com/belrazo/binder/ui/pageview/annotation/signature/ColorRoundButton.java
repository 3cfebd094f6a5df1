/*
 * Draws a circle filled with filledColor, sized to the shorter side and centred, plus a grey
 * outline ring when the view is selected; setFilledColor and setSelected both invalidate so each
 * change is redrawn.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button filled with one colour, ringed when selected. The colour comes from the view's
 * background colour tint set with setFilledColor.
 */
public class ColorRoundButton extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor = Color.BLACK;

    public ColorRoundButton(Context context) {
        this(context, null);
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        // The ring is 3 dp wide, converted to pixels by the screen density.
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.GRAY);
        setClickable(true);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 100 by 60 view at density 2: r is 30 and stroke is 6, so the fill has radius 24
        // and the ring is centred at 27, its 6 px stroke spanning 24 to 30, inside the view and
        // meeting the fill's edge.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = ring.getStrokeWidth();
        fill.setColor(filledColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - stroke, fill);
        if (isSelected()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - stroke / 2, ring);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The ring depends on the selected state, so the view must redraw.
        super.setSelected(selected);
        invalidate();
    }
}
