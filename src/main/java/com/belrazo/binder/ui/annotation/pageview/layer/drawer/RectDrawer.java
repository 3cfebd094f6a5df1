/*
 * Draws a rectangle by dragging, using the shared dragBox handling; the lambda fits the rectangle
 * to the start and current points.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.rendarix.svg.RectElement;

/**
 * Drag-to-draw rectangle over the box between the down point and the current point.
 */
public class RectDrawer extends SimpleShapeDrawerBase<RectElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        return dragBox(event, RectElement::new, (startPoint, endPoint) -> {
            // Min and abs allow any drag direction: a drag from (50,80) to (20,30) gives x 20, y
            // 30, width 30 and height 50.
            mSvgElement.setX(Math.min(startPoint.x, endPoint.x));
            mSvgElement.setY(Math.min(startPoint.y, endPoint.y));
            mSvgElement.setWidth(Math.abs(startPoint.x - endPoint.x));
            mSvgElement.setHeight(Math.abs(startPoint.y - endPoint.y));
            mSvgElement.onRefresh();
        });
    }
}
