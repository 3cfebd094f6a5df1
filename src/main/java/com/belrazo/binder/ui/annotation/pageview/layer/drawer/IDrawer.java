package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.rendarix.svg.SvgElement;

/**
 * One annotation tool on the drawing layer: it turns the touches it gets into an element (a line,
 * a shape, a bubble, a picture...), draws that element while it is being made, and hands it to the
 * layer through the DrawCallback when it is done.
 */
public interface IDrawer {
    /** Handles one touch; the result says whether it was used and what must be redrawn. */
    TouchResult onTouchEvent(MotionEvent event);

    void draw(Canvas canvas);

    void setStrokeColor(Integer strokeColor);

    void setFillColor(Integer fillColor);

    void setStrokeWidth(float strokeWidth);

    void setFontSize(float fontSize);

    void setTextTagData(TextTagData textTagData);

    void setUndoable(Undoable undoable);

    void setDrawCallback(DrawCallback callback);

    void setSelectCallback(SelectCallback callback);

    void setMovableCallback(MovableCallback callback);

    void setPageControl(IPageControl pageControl);

    /** The area of the page the tool may draw in, in view coordinates. */
    void setDrawableRectF(RectF rect);

    /** Drops the element being made. */
    void clear();

    /** Drops the element being made and starts over as if just picked. */
    void reset();

    boolean scaleTo(float scale, float pivotX, float pivotY, float startVectorLen);

    boolean rotate(int angle);

    boolean doubleTap(float x, float y);

    boolean scrollBy(float distanceX, float distanceY);

    boolean isSelectable();

    boolean isSupportGestureDetect();

    boolean isSupportStokeSetting();

    /** Takes an element already on the layer as the one this tool works on. */
    void drawSelectedSvgElement(SvgElement svgElement);

    SvgElement getCurrentSvgElement();

    void setSignFieldType(int signFieldType);

    /** Adds a sign field of the type, centred on the point and turned by the angle. */
    void addSignField(int signFieldType, int centerX, int centerY, int degree);
}
