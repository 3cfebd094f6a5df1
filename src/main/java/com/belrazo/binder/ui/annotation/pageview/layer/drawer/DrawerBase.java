/*
 * Holds the shared state and default behaviour for the annotation drawers: the element being
 * drawn, the style applied to new elements, the callbacks and page control injected by setters,
 * and one TouchResult reused for every event. Subclasses handle touches, style new elements
 * through initSvgElement and report redraw needs through drawRequired. Gesture hooks return false
 * by default, meaning not handled, and clear or reset drops the held element.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.rendarix.svg.BubbleElement;
import com.rendarix.svg.SVGTextareaElement;
import com.rendarix.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public abstract class DrawerBase<T extends SvgElement> implements IDrawer {
    protected T mSvgElement;
    /**
     * Stroke defaults to blue at width 3 with no fill; the setters only affect elements styled
     * afterwards through initSvgElement.
     */
    protected Integer mStrokeColor = Color.BLUE;
    protected Integer mFillColor = null;
    protected float mStrokeWidth = 3.0f;
    protected float mFontSize;
    /**
     * One result object is returned from every onTouchEvent, so its flags carry over between
     * events unless a subclass resets them.
     */
    protected TouchResult mTouchResult = new TouchResult();
    protected DrawCallback mDrawCallback;
    protected SelectCallback mSelectCallback;
    protected MovableCallback mMovableCallback;
    protected IPageControl mPageControl;
    protected TextTagData mTextTagData;
    protected Undoable mUndoable;
    /**
     * When set, its invalidate rect is merged into the dirty rect so both areas get redrawn.
     */
    protected SvgElement mOldSvgElement;
    protected RectF mDrawableRectF;
    protected boolean mIsFirstTimeSelected = true;
    /**
     * Stays -1 until setSignFieldType stores a type.
     */
    protected int mSignFieldType = -1;

    protected void initSvgElement(SvgElement svgElement) {
        svgElement.setStrokeColor(mStrokeColor);
        svgElement.setStrokeWidth(mStrokeWidth);
        svgElement.setFillColor(mFillColor);
        // Text areas and bubbles also take the current font size; other elements get only stroke
        // and fill.
        if (svgElement instanceof SVGTextareaElement) {
            ((SVGTextareaElement) svgElement).setFontSize(mFontSize);
        }

        if (svgElement instanceof BubbleElement) {
            ((BubbleElement) svgElement).setFontSize(mFontSize);
        }
    }

    /**
     * Marks the event handled and needing a redraw and sets the dirty rect from the element; with
     * no element the previous dirty rect is left as it was.
     */
    protected void drawRequired() {
        mTouchResult.mIsDrawRequired = true;
        mTouchResult.mIsHandled = true;

        if (mSvgElement != null) {
            mTouchResult.mDirtyRect = mSvgElement.getInvalidateRect();
            if (mOldSvgElement != null) {
                mTouchResult.mDirtyRect.union(mOldSvgElement.getInvalidateRect());
            }
        }
    }

    protected void mapPoint(PointF point, MotionEvent event) {
        point.x = event.getX();
        point.y = event.getY();
    }

    @Override
    public void setFillColor(Integer fillColor) {
        mFillColor = fillColor;
    }

    @Override
    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
        mStrokeColor = strokeColor;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    @Override
    public void setUndoable(Undoable undoable) {
        mUndoable = undoable;
    }

    @Override
    public void clear() {
        mSvgElement = null;
    }

    @Override
    public boolean scaleTo(float scale, float pivotX, float pivotY, float startVectorLen) {
        return false;
    }

    @Override
    public boolean rotate(int angle) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.onRefresh();
            mSvgElement.drawContent(canvas);
        }
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        mDrawCallback = callback;
    }

    @Override
    public void setSelectCallback(SelectCallback callback) {
        mSelectCallback = callback;
    }

    @Override
    public void setMovableCallback(MovableCallback callback) {
        mMovableCallback = callback;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        mPageControl = pageControl;
    }

    @Override
    public void setTextTagData(TextTagData bubbleData) {
        mTextTagData = bubbleData;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return false;
    }

    @Override
    public boolean isSupportStokeSetting() {
        return false;
    }

    /**
     * Requires setDrawableRectF to have been called first; points on the right or bottom edge
     * count as outside, since RectF.contains excludes them.
     */
    protected boolean isPointValid(MotionEvent event) {
        return mDrawableRectF.contains(event.getX(), event.getY());
    }

    @Override
    public void setDrawableRectF(RectF rect) {
        mDrawableRectF = rect;
    }

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        svgElement.onRefresh();
        if (mSvgElement != null && mDrawCallback != null) {
            mDrawCallback.onDrawFinished();
        }
        mSvgElement = (T) svgElement;
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        return mSvgElement;
    }

    @Override
    public void reset() {
        mSvgElement = null;
        mIsFirstTimeSelected = true;
    }

    @Override
    public void addSignField(int signFieldType, int centerX, int centerY, int degree) {
        // Do nothing.
    }

    @Override
    public void setSignFieldType(final int signFieldType) {
        mSignFieldType = signFieldType;
    }

    // element type codes: 60 signature, 70 initials, 80 date, 90 text
    protected String getLabelBySvgElementType(int type) {
        String ret = "";
        switch (type) {
            case 60:
                ret = AnnotationDataMgr.getInstance().getLabelSignature();
                break;
            case 70:
                ret = AnnotationDataMgr.getInstance().getLabelInitials();
                break;
            case 80:
                ret = AnnotationDataMgr.getInstance().getLabelDate();
                break;
            case 90:
                ret = AnnotationDataMgr.getInstance().getLabelText();
                break;
        }
        return ret;
    }
}
