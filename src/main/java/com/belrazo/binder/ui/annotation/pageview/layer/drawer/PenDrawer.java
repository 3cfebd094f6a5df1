/*
 * Builds a freehand pen stroke from one touch gesture. A down inside the drawable area starts a
 * new PenElement. Each valid move or up passes the touch point to it with setPoint and asks for a
 * redraw, and the up hands the stroke to the layer through the draw callback. PenElement only
 * overrides the draw style, choosing Points.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.rendarix.svg.SvgShapeElement;

/**
 * Freehand pen: the stroke follows the touch, and is kept as a path through its points.
 */
public class PenDrawer extends SimpleShapeDrawerBase<SvgShapeElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // mTouchResult is one shared object returned for every event, so both flags are cleared
        // first.
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    // A down outside the drawable area keeps the previous element and reports the
                    // touch as not handled.
                    mSvgElement = new PenElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.setPoint(event.getX(), event.getY());
                    mTouchResult.mIsHandled = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null && isPointValid(event)) {
                    mSvgElement.setPoint(event.getX(), event.getY());
                    drawRequired();
                }
                // The stroke is finished even when the up itself lies outside the drawable area;
                // an up with no stroke started does nothing.
                if (event.getAction() == MotionEvent.ACTION_UP && mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }

    /** A pen stroke. */
    public static class PenElement extends SvgShapeElement {
        @Override
        public ShapeDrawStyle getDrawStyle() {
            return ShapeDrawStyle.Points;
        }
    }
}
