/*
 * Places, moves, scales and rotates one image element, with subclasses supplying the element type
 * and how a new image is requested. A down on the current image selects it and anchors a drag, and
 * each single-finger move shifts it by the finger's delta. An up off the image finishes it, tries
 * to select another element at that point and calls addNewImage. addImage sizes a file to fit the
 * drawable area and centers it on the last recorded tap. Scale and rotate steps are reverted when
 * they push the image out of the drawable area.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.rendarix.svg.SvgElement;
import com.rendarix.svg.SvgImageElement;

import util.FileNameUtils;

public abstract class ImageDrawerBase<T extends SvgImageElement> extends DrawerBase<T> {
    private boolean selected = false;
    /**
     * Position of the last up event that missed the selection; (0,0) stands for no tap yet, and
     * addImage then falls back to the drawable area's center.
     */
    private PointF lastTapPoint = new PointF();
    /**
     * Drag anchor, where an x of -1 means none is set, so moves are ignored until a down hits the
     * image.
     */
    private PointF dragStartPoint = new PointF(-1, -1);

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.draw(canvas);
        }
    }

    protected abstract T newSvgElementInstance();

    protected abstract void addNewImage();

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        super.drawSelectedSvgElement(svgElement);
        selected = true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return mSvgElement != null;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mSvgElement != null && mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mSvgElement.setSelected(true);
                    selected = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(dragStartPoint, event);
                } else {
                    selected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves drag; the anchor follows each event, so every delta is
                // measured from the previous move.
                if (selected && event.getPointerCount() == 1 && dragStartPoint.x != -1) {
                    float deltaX = event.getX() - dragStartPoint.x;
                    float deltaY = event.getY() - dragStartPoint.y;

                    mSvgElement.moveBy(deltaX, deltaY);
                    mapPoint(dragStartPoint, event);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement != null && !mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mDrawCallback.onDrawFinished();
                }
                if (isPointValid(event) && !selected) {
                    lastTapPoint.x = event.getX();
                    lastTapPoint.y = event.getY();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }

                // A new image is requested when there is none or the lift fell off an unselected
                // image.
                if (mSvgElement == null || (!mSvgElement.getBounds().contains(event.getX(), event.getY())
                        && !selected)) {
                    addNewImage();
                }
                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
        }

        return mTouchResult;
    }

    @Override
    public boolean scaleTo(float scale, float pivotX, float pivotY, float startVectorLen) {
        // Scales by startVectorLen and reverts with its inverse if the image would leave the
        // drawable area.
        mSvgElement.scale(startVectorLen);
        if (!mSvgElement.isInDrawableArea()) {
            mSvgElement.scale(1 / startVectorLen);
        }
        return true;
    }

    @Override
    public boolean rotate(int angle) {
        mSvgElement.rotateBy(angle);
        // The rotation is undone with the opposite angle when it would move the image outside the
        // drawable area.
        if (!mSvgElement.isInDrawableArea()) {
            mSvgElement.rotateBy(-angle);
        }
        return true;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        // scrolling is consumed while an image is active
        return mSvgElement != null;
    }

    public void addImage(String path) {
        // fit the image into a quarter of the drawable area
        BitmapFactory.Options justBoundsOpts = new BitmapFactory.Options();
        justBoundsOpts.inJustDecodeBounds = true;    // not to load data

        BitmapFactory.decodeFile(path, justBoundsOpts);
        final int originalHeight = justBoundsOpts.outHeight;
        final int originalWidth = justBoundsOpts.outWidth;

        float drawableWidth = mDrawableRectF.width();
        float drawableHeight = mDrawableRectF.height();
        // Example: a 1000x800 area and a 2000x1000 image give ratios 0.125 and 0.2; the smaller
        // one yields 250x125, keeping the aspect ratio within a quarter of each side.
        float widthRatio = drawableWidth / 4 / originalWidth;
        float heightRatio = drawableHeight / 4 / originalHeight;

        float ratio = Math.min(heightRatio, widthRatio);
        float scaledWidth = originalWidth * ratio;
        float scaledHeight = originalHeight * ratio;

        mSvgElement = newSvgElementInstance();
        initSvgElement(mSvgElement);

        if (lastTapPoint.x == 0 && lastTapPoint.y == 0) {
            lastTapPoint.x = (mDrawableRectF.left + mDrawableRectF.right) / 2;
            lastTapPoint.y = (mDrawableRectF.top + mDrawableRectF.bottom) / 2;
        }

        // Offsets by half the scaled size so the image is centered on the tap point.
        mSvgElement.setX(lastTapPoint.x - scaledWidth / 2);
        mSvgElement.setY(lastTapPoint.y - scaledHeight / 2);
        mSvgElement.setWidth(scaledWidth);
        mSvgElement.setHeight(scaledHeight);
        mSvgElement.setImagePath(path);
        mSvgElement.setImageName(FileNameUtils.getFileName(path));

        // A new image starts out selected, with its context menu shown.
        mSvgElement.setSelected(true);
        selected = true;
        mTouchResult.mIsShowSelectContextMenu = true;
    }
}
