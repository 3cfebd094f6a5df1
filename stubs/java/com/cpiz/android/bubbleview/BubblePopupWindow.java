// Stand-in for BubbleView's com.cpiz.android.bubbleview.BubblePopupWindow (no registry serves the
// library).
package com.cpiz.android.bubbleview;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that shows a bubble next to a target view, placed by a RelativePos, with the bubble's
 * arrow pointing at the target.
 */
public class BubblePopupWindow extends PopupWindow {

    private final BubbleStyle bubble;
    private boolean cancelOnTouch;

    public BubblePopupWindow(View contentView, BubbleStyle bubble) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubble = bubble;
        setBackgroundDrawable(new ColorDrawable(0));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /** Whether a touch on the bubble closes it. */
    public void setCancelOnTouch(boolean cancel) {
        cancelOnTouch = cancel;
    }

    /** Whether a touch outside the bubble closes it. */
    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    /**
     * Shows the bubble placed against the target as relativePos says, moved by the margins (in
     * pixels), with its arrow pointing back at the target.
     */
    public void showArrowTo(View targetView, RelativePos relativePos, int marginH, int marginV) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        Rect target = new Rect(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());

        int x;
        switch (relativePos.getHorizontalRelate()) {
            case RelativePos.TO_LEFT: x = target.left - width - marginH; break;
            case RelativePos.TO_RIGHT: x = target.right + marginH; break;
            case RelativePos.ALIGN_LEFT: x = target.left + marginH; break;
            case RelativePos.ALIGN_RIGHT: x = target.right - width - marginH; break;
            default: x = target.centerX() - width / 2 + marginH; break;
        }
        int y;
        switch (relativePos.getVerticalRelate()) {
            case RelativePos.ABOVE: y = target.top - height - marginV; break;
            case RelativePos.BELOW: y = target.bottom + marginV; break;
            case RelativePos.ALIGN_TOP: y = target.top + marginV; break;
            case RelativePos.ALIGN_BOTTOM: y = target.bottom - height - marginV; break;
            default: y = target.centerY() - height / 2 + marginV; break;
        }

        BubbleStyle.ArrowDirection direction;
        if (relativePos.getVerticalRelate() == RelativePos.ABOVE) {
            direction = BubbleStyle.ArrowDirection.Down;
        } else if (relativePos.getVerticalRelate() == RelativePos.BELOW) {
            direction = BubbleStyle.ArrowDirection.Up;
        } else if (relativePos.getHorizontalRelate() == RelativePos.TO_LEFT) {
            direction = BubbleStyle.ArrowDirection.Right;
        } else if (relativePos.getHorizontalRelate() == RelativePos.TO_RIGHT) {
            direction = BubbleStyle.ArrowDirection.Left;
        } else {
            direction = BubbleStyle.ArrowDirection.None;
        }
        bubble.setArrowDirection(direction);
        bubble.setArrowTo(targetView);
        // BubbleView's own popup keeps the bubble inside the screen, with a padding from its
        // edges. This stub shows the bubble at the raw point computed above, so a bubble next to a
        // screen edge can run past it.
        showAtLocation(targetView, Gravity.NO_GRAVITY, x, y);
    }
}
