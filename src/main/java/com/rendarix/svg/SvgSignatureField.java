/*
 * Draws and edits a signature field whose look and behaviour depend on the sign stage held by the
 * AnnotationDataMgr singleton. When shouldUseChild holds, drawing, bounds, control points and
 * moves pass to the child `text` element, which is built on demand through onTransformed.
 * Otherwise the field draws itself as a text area, with extra frames and a dot column that depend
 * on the stage and on whether the current signee owns it. resize keeps the aspect ratio and
 * enforces a minimum size scaled from SignDrawer constants. resize and onMove leave the element
 * unchanged when the result would fall outside the drawable rect.
 */
package com.rendarix.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.util.ArrayList;
import java.util.List;

public class SvgSignatureField extends SVGTextareaElement {

    /**
     * Shared by every instance and applied to the stroke paint on each getStrokePaint call, so
     * changing it restyles all fields on their next draw.
     */
    public static int strokeColor = Color.parseColor("#5392FF");

    private Paint highlightPaint;

    public SvgSignatureField() {
        maxLines = 5;
        multiline = true;
        setAlignment("middle");
        setFontFamily("sans-serif");
    }

    @Override
    public int getDefaultLayer() {
        return 90;
    }

    // Dot pairs drawn down the left side of the given rect, one pair per 15px line.
    private float[] buildLinePoints(RectF rectF) {
        // The 10 subtracted keeps the first dot clear of the top edge, and the cast truncates; for
        // example a rect 55 tall gives (55 - 10) / 15 = 3 lines and a 12-float array, while one
        // under 25 tall gives no lines and an empty array.
        int lines = (int) ((rectF.bottom - rectF.top - 10) / 15);
        float[] pts = new float[lines * 2 * 2];
        for (int i = 0; i < lines; i++) {
            for (int j = 0; j < 4; j++) {
                if (j % 2 == 0) {
                    // j / 2 is 0 for j = 0 and 1 for j = 2, so the second dot of each pair sits 15
                    // to the right of the first; the scaled 10 inset is truncated to an int before
                    // it is added.
                    pts[i * 2 * 2 + j] = (j / 2) * 15 + rectF.left + (int) (10 * AnnotationDataMgr.getInstance().getScale());
                } else {
                    // Both points of line i share y = top + 10 + 15 * i, so with top 0 the rows
                    // fall at 10, 25 and 40.
                    pts[i * 2 * 2 + j] = (i) * 15 + rectF.top + 10;
                }
            }
        }
        return pts;
    }

    private Paint getHighlightPaint() {
        // Built once and cached, so the stroke width keeps the density from the first call.
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(1f * AnnotationDataMgr.getInstance().getDensity());
            highlightPaint.setColor(Color.parseColor("#40AD75"));
        }
        return highlightPaint;
    }

    private Paint createDotPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Outside stage 4 no colour is set, so the Paint keeps its default black.
        if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
            paint.setColor(Color.parseColor("#E1E5EB"));
        }

        paint.setStrokeWidth(10);
        return paint;
    }

    /**
     * True only at stage 2, and only when the signee assigned to this element's unique id equals
     * the current signee; a null on either side gives false.
     */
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
    public void drawBody(Canvas canvas, boolean fit) {
        if (shouldUseChild()) {
            if (text == null) {
                onTransformed();
            }

            // At stage 2 the child is drawn only for the signee it belongs to, so other users see
            // nothing for this field.
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                if (!isCurrentSignee()) {
                    return;
                }
            }
            text.draw(canvas);
        } else {
            // draw rect
            if(!fit) {
                if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    float scale = AnnotationDataMgr.getInstance().getScale();
                    // The frame reaches 25 * scale to the left to leave room for the dot column
                    // from buildLinePoints; the other 5-unit margins are not scaled.
                    final RectF rectF = new RectF(getBounds().left - 25 * scale, getBounds().top - 5, getBounds().right + 5, getBounds().bottom + 5);
                    canvas.drawRoundRect(rectF, 9f, 9f, getHighlightPaint());
                    float[] pts = buildLinePoints(rectF);
                    canvas.drawPoints(pts, createDotPaint());
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    if (isCurrentSignee()) {
                        canvas.drawRoundRect(getBounds(), 9f, 9f, getHighlightPaint());
                    }
                }
            }

            super.drawBody(canvas, fit);

        }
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
        // A single handle at the top-right corner, the point resize treats as selectedPoint.
        points.add(new PointF(x + width, y));
        return points;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public Integer getDefaultColor() {
        return Color.RED;
    }

    @Override
    protected Paint getStrokePaint() {
        // The paint is created once, but width and colour are set again on every call so the
        // density and the static strokeColor are read afresh.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(3f * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(strokeColor);
        }
        if (isSignable(getUniqueId())) {
            strokePaint.setStrokeWidth(3f * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(strokeColor);
        } else {
            strokePaint.setStrokeWidth(3f * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(strokeColor);
        }
        return strokePaint;
    }

    @Override
    public boolean hasText() {
        return !TextUtils.isEmpty(value);
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public void resize(float x1, float y1) {
        // y0 and width0 are kept so a rejected resize can restore the top and the handle position.
        float y0 = y;
        float width0 = width;
        float ratio = width / height;
        float bottom = y + height;

        float width = this.width - selectedPoint.x + x1;
        // selectedPoint is the top-right handle, so dragging it up (smaller y1) makes the field
        // taller; for example height 100 with the handle at y 50 dragged to 30 gives 120.
        float height = this.height + selectedPoint.y - y1;

        float minWidth = AnnotationDataMgr.getInstance().getScale() * SignDrawer.SIGN_WIDTH;
        float minHeight = AnnotationDataMgr.getInstance().getScale() * SignDrawer.SIGN_HEIGHT;

        if (width < minWidth) {
            selectedPoint.x = x + minWidth;
        }else{
            selectedPoint.x = x1;
        }

        // A clamped height moves the top so the bottom edge stays put; with bottom 200 and
        // minHeight 40, y becomes 160.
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
        // Rejection restores y and the handle and returns before any size or scale changes are
        // applied.
        if (!AnnotationDataMgr.getInstance().getDrawableRectF().contains(newBounds)) {
            selectedPoint.x = x + width0;
            y = y0;
            selectedPoint.y = y0;
            return;
        }

        // The content scale is multiplied by the width change; from width 200 (ratio 2) to height
        // 120, width becomes 240 and the scale grows by 1.2.
        float scale = width / width0;
        applyScale(getScale() * scale);
        this.width = width;
        this.height = height;

        selectedPoint.x = x + width;
        onRefresh();

        // The child is kept on the same rect so its bounds and handles match those of the field.
        if (shouldUseChild() && text != null) {
            text.setX(x);
            text.setY(y);

            text.setWidth(width);
            text.setHeight(height);
            text.onRefresh();
        }
    }

    @Override
    public RectF getBounds() {
        if (shouldUseChild() && text != null) {
            return text.getBounds();
        } else {
            return super.getBounds();
        }
    }

    public void fitWidthToText() {
        prepareText();
        // The new width is the measured text plus 17, never less than getMinWidth; text measuring
        // 150 gives 167, while with a minimum of 120 text measuring 80 gives 120.
        float neww = textPaint.measureText(getText()) + 17.0F;
        if (neww > getMinWidth()) {
            setWidth(neww);
        } else {
            setWidth(getMinWidth());
        }
        onRefresh();
    }

    protected boolean shouldUseChild() {
        // True at stage 1 always, and at stages 2 or 3 only when the text is empty or the literal
        // "null"; at every other stage, stage 4 included, the field draws itself.
        return (AnnotationDataMgr.getInstance().getSignStage() == 1)
                || ((AnnotationDataMgr.getInstance().getSignStage() == 3 || AnnotationDataMgr.getInstance().getSignStage() == 2) && (TextUtils.isEmpty(getText()) || getText().equals("null")));
    }

    @Override
    public void draw(Canvas canvas) {
        // Always drawn with fit false, so unselected drawing includes the stage highlights from
        // drawBody.
        drawBody(canvas, false);
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        // Stage 3 draws no handles at all.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return;
        }
        List<PointF> points = getControlPoints();
        if (points != null) {
            for (final PointF p : points) {
                // Each handle bitmap is decoded from the path held by AnnotationDataMgr and drawn
                // centred on its control point.
                Bitmap b = BitmapFactory.decodeFile(AnnotationDataMgr.getInstance().getResizeHandlerPath());
                canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y - b.getHeight() / 2, new Paint());
            }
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
            // At stage 4 the selection uses the same widened rect and dot column as drawBody, but
            // with the stroke paint, and it adds the resize handle.
            if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                float scale = AnnotationDataMgr.getInstance().getScale();
                final RectF rectF = new RectF(getBounds().left - 25 * scale, getBounds().top - 5, getBounds().right + 5, getBounds().bottom + 5);
                canvas.drawRoundRect(rectF, 9f, 9f, getStrokePaint());
                float[] pts = buildLinePoints(rectF);
                canvas.drawPoints(pts, createDotPaint());

                drawHandles(canvas);
            } else {
                canvas.drawRoundRect(new RectF(getBounds().left - 5, getBounds().top - 5, getBounds().right + 5, getBounds().bottom + 5), 9f, 9f, getStrokePaint());
            }
            // Called with fit true so drawBody does not draw its highlight frame over the
            // selection frame.
            drawBody(canvas, true);
        }
    }

    @Override
    public void onMove(float x, float y) {
        // x and y are offsets, not positions, and the whole move is dropped if the shifted rect
        // would leave the drawable area while that area is set.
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
        // reset routes through onMove and its bounds check; otherwise the offsets are applied
        // without checking the drawable rect.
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
