package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.rendarix.svg.SvgElement;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Tools that draw a plain shape with a stroke (lines, arrows, ellipses, the marker): the stroke
 * colour and width can be set for them. The tools that draw into a box (ellipse, rectangle) share
 * its drag handling (dragBox).
 */
public abstract class SimpleShapeDrawerBase<T extends SvgElement> extends DrawerBase<T> {
    private final PointF startPoint = new PointF();
    private final PointF endPoint = new PointF();

    @Override
    public boolean isSupportStokeSetting() {
        return true;
    }

    /**
     * Drag-to-draw over the box between the down point and the current point: a valid down starts
     * a new shape, each valid move or up fits it to the box (any drag direction), the up finishes it.
     */
    protected TouchResult dragBox(MotionEvent event, Supplier<T> newShape, BiConsumer<PointF, PointF> fitShape) {
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mapPoint(startPoint, event);
                    mSvgElement = newShape.get();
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
                    fitShape.accept(startPoint, endPoint);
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
