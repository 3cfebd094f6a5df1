/*
 * Draws an ellipse fitted to the box spanned by a drag: the two points handed to the lambda give
 * the center as their midpoint and each radius as half the span, so (10,20) and (50,80) give
 * center (30,50) with radii 20 and 30.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.rendarix.svg.EllipseElement;

public class EllipseDrawer extends SimpleShapeDrawerBase<EllipseElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        return dragBox(event, EllipseElement::new, (startPoint, endPoint) -> {
            mSvgElement.setCenterX((startPoint.x + endPoint.x) / 2);
            mSvgElement.setCenterY((startPoint.y + endPoint.y) / 2);
            mSvgElement.setRadiusX(Math.abs(startPoint.x - endPoint.x) / 2);
            mSvgElement.setRadiusY(Math.abs(startPoint.y - endPoint.y) / 2);
        });
    }
}
