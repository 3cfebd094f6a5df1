package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.rendarix.svg.RectElement;

/**
 * Drag-to-draw rectangle over the box between the down point and the current point.
 */
public class RectDrawer extends SimpleShapeDrawerBase<RectElement> {
    private final PointF startPoint = new PointF();
    private final PointF endPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mapPoint(startPoint, event);
                    mSvgElement = new RectElement();
                    initSvgElement(mSvgElement);
                    mTouchResult.mIsHandled = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(event) && mSvgElement != null) {
                    mapPoint(endPoint, event);
                    mSvgElement.setX(Math.min(startPoint.x, endPoint.x));
                    mSvgElement.setY(Math.min(startPoint.y, endPoint.y));
                    mSvgElement.setWidth(Math.abs(startPoint.x - endPoint.x));
                    mSvgElement.setHeight(Math.abs(startPoint.y - endPoint.y));
                    mSvgElement.onRefresh();
                    drawRequired();
                }
                if (event.getAction() == MotionEvent.ACTION_UP && mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }
}
