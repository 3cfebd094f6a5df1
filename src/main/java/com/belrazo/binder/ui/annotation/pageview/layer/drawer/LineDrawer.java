/*
 * Draws a straight line by dragging: a down inside the drawable area creates the line at its start
 * point, each valid move updates the end point and redraws, and the up event sets the final end if
 * still inside the area and signals completion.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.rendarix.svg.LineElement;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;

public class LineDrawer extends SimpleShapeDrawerBase<LineElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Events count as handled by default; a case that ignores its event turns this off and
        // returns early.
        mTouchResult.mIsHandled = true;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isPointValid(event)) {
                    mTouchResult.mIsHandled = false;
                    mTouchResult.mIsDrawRequired = false;
                    return mTouchResult;
                }
                mSvgElement = new LineElement();
                initSvgElement(mSvgElement);
                mSvgElement.setStartX(event.getX());
                mSvgElement.setStartY(event.getY());

                mTouchResult.mIsDrawRequired = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // A move before any line exists, or one outside the area, is reported unhandled,
                // and the end point keeps its last valid value.
                if (mSvgElement == null || !isPointValid(event)) {
                    mTouchResult.mIsHandled = false;
                    return mTouchResult;
                }
                mSvgElement.setEndX(event.getX());
                mSvgElement.setEndY(event.getY());
                drawRequired();
                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement == null) {
                    mTouchResult.mIsHandled = false;
                    return mTouchResult;
                }
                if (isPointValid(event)) {
                    mSvgElement.setEndX(event.getX());
                    mSvgElement.setEndY(event.getY());
                    drawRequired();
                }
                // The callback is read into a local and checked for null, since none may have been
                // set.
                DrawCallback drawCallback = mDrawCallback;
                if (drawCallback != null) {
                    drawCallback.onDrawFinished();
                }
                break;
        }

        return mTouchResult;
    }

}
