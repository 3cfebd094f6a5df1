/*
 * Records a highlight stroke: a down inside the drawable area starts a new element at that point,
 * each valid move passes the new point to it and redraws, and the up event reports the stroke
 * finished through the draw callback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import app.annotation.HighlightElement;

public class MarkerDrawer extends SimpleShapeDrawerBase<HighlightElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    // Each valid down replaces the held element with a fresh one.
                    mSvgElement = new HighlightElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.setPoint(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mSvgElement != null && isPointValid(event)) {
                    mSvgElement.setPoint(event.getX(), event.getY());
                    drawRequired();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }
}
