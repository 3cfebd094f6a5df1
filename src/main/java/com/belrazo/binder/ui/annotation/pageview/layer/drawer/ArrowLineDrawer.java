/*
 * Builds an arrow line from one touch gesture: a down event inside the drawable area creates the
 * element and fixes its start point, each valid move resets the end point and asks for a redraw,
 * and the up event hands the element on through the draw callback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.rendarix.svg.ArrowLineElement;

public class ArrowLineDrawer extends SimpleShapeDrawerBase<ArrowLineElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new ArrowLineElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.startPoint = new PointF(event.getX(), event.getY());
                    mTouchResult.mIsHandled = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (isPointValid(event) && mSvgElement != null) {
                    mSvgElement.endPoint = new PointF(event.getX(), event.getY());
                    drawRequired();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    mTouchResult.mIsHandled = true;
                    // A tap with no valid move leaves no end point, so the element is dropped
                    // before the callback is told the gesture ended.
                    if (mSvgElement.endPoint == null) {// hasn't draw end point yet
                        // erase the element
                        mSvgElement = null;
                    }
                    mDrawCallback.onDrawFinished();
                }
                break;
        }

        return mTouchResult;
    }
}
