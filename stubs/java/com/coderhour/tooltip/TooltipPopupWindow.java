// Stand-in for the com.coderhour.tooltip tooltip window (no registry serves it).
package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow with a rounded coloured background, shown just above a rectangle of the screen, or
 * below it when there is no room above.
 */
public class TooltipPopupWindow extends PopupWindow {

    private final GradientDrawable background = new GradientDrawable();
    private RectF anchorRect = new RectF();

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setBackgroundDrawable(background);
        setOutsideTouchable(true);
    }

    /** Corner radius in dp. */
    public TooltipPopupWindow setCornerRadius(int radiusDp) {
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                getContentView().getResources().getDisplayMetrics()));
        return this;
    }

    /** The rectangle, in window coordinates, the tooltip points at. */
    public TooltipPopupWindow setAnchorRect(RectF rect) {
        anchorRect = new RectF(rect);
        return this;
    }

    public TooltipPopupWindow setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    /** Shows the tooltip centred on the anchor rectangle, above it if it fits, else below. */
    public void show(View parent) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int x = (int) (anchorRect.centerX() - width / 2f);
        int y = (int) anchorRect.top - height;
        if (y < 0) {
            y = (int) anchorRect.bottom;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(0, x), y);
    }
}
