package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.rendarix.svg.EllipseElement;

/**
 * Drag-to-draw ellipse filling the box between the down point and the current point.
 */
public class EllipseDrawer extends SimpleShapeDrawerBase<EllipseElement> {
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mapPoint(startPoint, event);
                    mSvgElement = new EllipseElement();
                    initSvgElement(mSvgElement);
                    mTouchResult.mIsHandled = true;
                } else {
                    mTouchResult.mIsHandled = false;
                }

                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(event) && mSvgElement != null) {
                    mapPoint(endPoint, event);

                    // The center is the midpoint and the radii are half the absolute spans, so any
                    // drag direction works. From (10, 20) to (50, 0) gives center (30, 10) and
                    // radii 20 and 10.
                    mSvgElement.setCenterX((startPoint.x + endPoint.x) / 2);
                    mSvgElement.setCenterY((startPoint.y + endPoint.y) / 2);
                    mSvgElement.setRadiusX(Math.abs(startPoint.x - endPoint.x) / 2);
                    mSvgElement.setRadiusY(Math.abs(startPoint.y - endPoint.y) / 2);

                    drawRequired();
                }

                // An up finishes the shape even when released outside the drawable area; the last
                // valid move then sets its extent.
                if (event.getAction() == MotionEvent.ACTION_UP && mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }

                break;
        }

        return mTouchResult;
    }
}
