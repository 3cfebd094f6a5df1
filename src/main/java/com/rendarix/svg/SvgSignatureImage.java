/*
 * Draws and edits a signature image element whose size is kept in originalWidth and
 * originalHeight, and which carries a running textScale for its child. As in the signature field,
 * the sign stage from AnnotationDataMgr decides through shouldUseChild whether the child `text`
 * element does the drawing, bounds, handles and moves. Otherwise the element sets accent or
 * highlight flags before handing drawing to its superclass. resize keeps the aspect ratio and a
 * minimum size, and it rejects bounds outside the drawable rect. copyFrom gives a copy its own
 * cloned child.
 */
package com.rendarix.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SvgSignatureImage extends SvgSignatureElement {
    private final static String tag = "v";

    /**
     * Running product of every accepted width change, passed to the child on resize; 100 to 150
     * gives 1.5, and then 150 to 120 gives 1.2.
     */
    private float textScale = 1f;

    public SvgSignatureImage() {
        super();
        isFitted = true;
    }

    @Override
    public int getDefaultLayer() {
        return 60;
    }

    @Override
    public List<PointF> getControlPoints() {
        if (shouldUseChild() && text != null) {
            return text.getControlPoints();
        }

        List<PointF> points = new ArrayList<>();
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return points; // No handle at this stage.
        }

        // The handle sits at the top-right of the original rect, the point resize treats as
        // selectedPoint.
        points.add(new PointF(originalX + originalWidth, originalY));
        return points;
    }

    @Override
    protected Paint getFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
        }
        // A signable element with text gets one colour and a non-signable one another; a signable
        // element without text keeps its previous colour, or the Paint default on first use.
        if (isSignable(getUniqueId()) && hasText()) {
            fillPaint.setColor(Color.parseColor("#ffffff"));
        } else if (!isSignable(getUniqueId())) {
            fillPaint.setColor(Color.parseColor("#969699"));
        }
        return fillPaint;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public boolean hasText() {
        // Both an empty string and the literal "null" count as having no text.
        return !TextUtils.isEmpty(getText()) && !getText().equals("null");
    }

    @Override
    public void resize(float x1, float y1) {
        float y0 = y;
        float ratio = originalWidth / originalHeight;
        float bottom = y + originalHeight;

        float width = originalWidth - selectedPoint.x + x1;
        float height = originalHeight + selectedPoint.y - y1;

        float minWidth = AnnotationDataMgr.getInstance().getScale() * SignDrawer.SIGN_WIDTH;
        float minHeight = AnnotationDataMgr.getInstance().getScale() * SignDrawer.SIGN_HEIGHT;

        if (width < minWidth) {
            selectedPoint.x = x + minWidth;
        }else{
            selectedPoint.x = x1;
        }

        if (height < minHeight) {
            height = minHeight;
            y = bottom - minHeight;
            selectedPoint.y = y;

        }else{
            y = y1;
            selectedPoint.y = y1;
        }

        // Keep the aspect ratio, the width follows the height.
        width = ratio * height;

        RectF newBounds = new RectF(x, y, x + width, y + height);
        // A rejected resize restores the top and handle and returns before originalWidth,
        // originalHeight or textScale change.
        if (!AnnotationDataMgr.getInstance().getDrawableRectF().contains(newBounds)) {
            selectedPoint.x = x + originalWidth;
            y = y0;
            selectedPoint.y = y0;
            return;
        }

        // The ratio is taken against the old originalWidth before it is overwritten, so the scale
        // builds up across repeated drags.
        textScale *= width / originalWidth;
        originalWidth = width;
        originalHeight = height;

        this.width = originalWidth;
        this.height = originalHeight;

        selectedPoint.x = x + width;
        onRefresh();

        if (shouldUseChild() && text != null) {
            text.setX(x);
            text.setY(y);

            text.setWidth(this.width);
            text.setHeight(this.height);
            text.setScale(textScale);
            text.onRefresh();
        }
    }

    @Override
    public RectF getBounds() {
        if (shouldUseChild() && text != null) {
            return text.getBounds();
        } else {
            // Built from the original size, not from width and height, whenever the child is not
            // in use.
            return new RectF(x, y, x + originalWidth, y + originalHeight);
        }
    }

    protected boolean shouldUseChild() {
        return (AnnotationDataMgr.getInstance().getSignStage() == 1)
                || ((AnnotationDataMgr.getInstance().getSignStage() == 3 || AnnotationDataMgr.getInstance().getSignStage() == 2) && (com.belrazo.isdk.util.TextUtils.isEmpty(getText()) || getText().equals("null")));
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);

        // Set again after super.copyFrom so a copy is always fitted, whatever the source had.
        isFitted = true;
        if (e.text != null) {
            try {
                // The child is cloned so the copy does not share its SignElement with the source;
                // a clone failure is only logged.
                text = (SignElement) e.text.clone();
            } catch (CloneNotSupportedException ex) {
                Log.e(tag, "Error when clone element", ex);
            }
        }
    }

    private boolean isCurrentSignee() {
        boolean contains = false;
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            UserObject user = AnnotationDataMgr.getInstance().getSignee(getUniqueId());
            UserObject signee = AnnotationDataMgr.getInstance().getCurrentSignee();
            if (user != null && signee != null && user.equals(signee)) {
                contains = true;
            }
        }
        return contains;
    }

    @Override
    public void draw(Canvas canvas) {
        if (shouldUseChild()) {
            if (text == null) {
                onTransformed();
            }

            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                if (!isCurrentSignee()) {
                    return;
                }
            }
            text.draw(canvas);
        } else {
            // The accent is set before super.draw, at stage 4 always and at stage 2 only for the
            // current signee.
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                if (isCurrentSignee()) {
                    showAccent = true;
                }
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                showAccent = true;
            }
            super.draw(canvas);
        }
    }

    @Override
    public void drawSelected(Canvas canvas) {
        if (shouldUseChild()) {
            if (text == null) {
                onTransformed();
            }
            text.drawSelected(canvas);
        } else {
            // Set before super.drawSelected, and the handles are drawn last so they sit on top.
            highlighted = true;
            super.drawSelected(canvas);
            drawHandles(canvas);
        }
    }

    @Override
    public void onMove(float x, float y) {
        // x and y are offsets; the move is dropped whole if the shifted rect would leave the
        // drawable area while one is set.
        RectF boundsF = new RectF(this.x + x, this.y + y, this.x + this.width + x, this.y + this.height + y);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(boundsF)) {
            return;
        }
        if (shouldUseChild() && text != null) {
            text.onMove(x, y);
        }
        super.onMove(x, y);
    }

    @Override
    public void moveTo(float x, float y, boolean reset) {
        // Only the reset path checks the drawable rect; the other path applies the offsets
        // directly.
        if(reset) {
            onMove(x, y);
        }else {
            if (shouldUseChild() && text != null) {
                text.onMove(x, y);
            }
            super.onMove(x, y);
        }
    }
}
