/*
 * Erases whatever element lies under the finger on the down event, on each move and on the up
 * event, provided the point is inside the drawable area, and draws nothing itself.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.rendarix.svg.SvgElement;

public class EraserDrawer extends DrawerBase<SvgElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Every event counts as handled; a redraw is requested only when an erase was attempted.
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(event)) {
                    mSelectCallback.eraseElementByXY(event.getX(), event.getY());
                    mTouchResult.mIsDrawRequired = true;
                }

                break;
        }

        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        // Do nothing here
    }
}
