/*
 * An SVG image element for a signature field. Its drawing, handles, moves and resizing all branch
 * on the sign stage, which is read from the AnnotationDataMgr singleton and compared with 1 to 4.
 * In stage 1, and in stage 3 while checked2 is false, the element counts as editable and hands
 * drawing and moves to its text element. In stage 2 the image is drawn only for the current signee
 * or when checked. In stage 4 a frame, dash points and, when selected, a resize handle are added.
 * setChecked2 swaps the image between the checked and empty paths and records the state in an
 * attribute. Paints are built lazily and cached in fields.
 */
package app.annotation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rendarix.svg.SvgElement;
import com.rendarix.svg.SvgImageElement;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.PathUtils;

public class SignatureElement extends SvgImageElement {

    /**
     * Border paint, built on the first getBorderPaint call with a stroke width of one times the
     * density and alpha 38.
     */
    private Paint borderPaint;

    /**
     * Stroke paint for checked fields, built on first use by getStrokePaint.
     */
    private Paint strokePaint2;

    /**
     * Checkbox state. isContainer returns it, and together with the sign stage it decides whether
     * the element is editable.
     */
    private boolean checked2;

    /**
     * Layer 100, above TextSignElement's 70.
     */
    @Override
    public int getDefaultLayer() {
        return 100;
    }

    @Override
    protected Paint createStrokePaint() {
        return super.createStrokePaint();
    }

    @Override
    public boolean isContainer() {
        return checked2;
    }

    /**
     * True only in stage 2, when the signee looked up by this element's unique id equals the
     * current signee. A null on either side gives false.
     */
    private boolean isCurrentSignee() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            UserObject signeeByUniqueId = AnnotationDataMgr.getInstance().getSignee(getUniqueId());
            UserObject currentSignee = AnnotationDataMgr.getInstance().getCurrentSignee();
            if (signeeByUniqueId != null && currentSignee != null && signeeByUniqueId.equals(currentSignee)) {
                return true;
            }
        }
        return false;
    }

    private Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor("#1F2126"));
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAlpha(38);
            borderPaint.setStrokeWidth(1 * AnnotationDataMgr.getInstance().getDensity());
        }
        return borderPaint;
    }

    private Paint getStrokePaint() {
        if (strokePaint2 == null) {
            strokePaint2 = new Paint();
            strokePaint2.setAntiAlias(true);
            strokePaint2.setStyle(Paint.Style.STROKE);
            strokePaint2.setStrokeWidth(1 * AnnotationDataMgr.getInstance()
                    .getDensity());
            strokePaint2.setColor(Color.parseColor("#40AD75"));
        }
        return strokePaint2;
    }

    @Override
    protected Paint getFillPaint() {
        // The paint object is created once; later calls only reset its color.
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
        }
        if (isSignable(getUniqueId()) && !isContainer()) {
            fillPaint.setColor(Color.WHITE);
        } else {
            fillPaint.setColor(Color.parseColor("#ffffff"));
        }
        return fillPaint;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    /**
     * Builds a new paint on each call. Stage 4 uses a fixed color. Otherwise a signable field
     * takes the assignee's handler color, and any other field takes the handler color looked up
     * for its unique id.
     */
    private Paint createHandlePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
            paint.setColor(Color.parseColor("#E1E5EB"));
        }
        else if (isSignable(getUniqueId())) {
            paint.setColor(AnnotationDataMgr.getInstance().getAssignee().getSignFieldHandlerColor());
        } else {
            paint.setColor(getSignHandlerColor(getUniqueId()));
        }
        // drawPoints draws each point as a mark as wide as the stroke, so every dash is 10 pixels.
        paint.setStrokeWidth(10);
        return paint;
    }

    /**
     * Builds two points per row, 15 apart horizontally, with rows 15 apart starting 10 below the
     * top. A height of 70 gives dashSize 4 and rows at top+10, top+25, top+40 and top+55.
     */
    private float[] buildDashPoints(RectF rectF) {
        // The cast comes before the division, so a height of 20 gives (20 - 10) / 15 = 0 rows and
        // an empty array.
        int dashSize = (int) (rectF.bottom - rectF.top - 10.0F) / 15;
        // Four floats per row: x and y of the left point, then x and y of the right point.
        float[] pts = new float[2 * dashSize * 2];
        for (int i = 0; i < dashSize; i++) {
            for (int j = 0; j < 4; j++) {
                if (j % 2 == 0) {
                    // Even slots are x. j / 2 is 0 or 1, so the second point sits 15 to the right.
                    // Both are offset from left by scale * 10 truncated to int; for example, scale
                    // 1.5 gives 15.
                    pts[i * 2 * 2 + j] = j / 2 * 15
                            + rectF.left
                            + (int) (AnnotationDataMgr.getInstance().getScale() * 10.0F);
                } else {
                    // Odd slots are y, the same value for both points of row i.
                    pts[i * 2 * 2 + j] = i * 15 + rectF.top + 10.0F;
                }
            }
        }
        return pts;
    }

    @Override
    public List<PointF> getControlPoints() {
        // While editable, the text element's own control points replace this element's handle.
        if (isEditable2() && text != null) {
            return text.getControlPoints();
        }
        List<PointF> points = new ArrayList<>();
        // Stage 2 shows no handles.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return points;
        }
        // Otherwise there is one point on the top edge, 30 * scale to the right of the right edge.
        // For example, x 100, width 50 and scale 2 give (210, y).
        points.add(new PointF(x + width
                + AnnotationDataMgr.getInstance().getScale() * 30.0F, y));
        return points;
    }


    // Resizes the element as a square, limited by the minimum sign size and the drawable area
    @Override
    public void onDragStart(float x, float y) {
        float top = this.y;
        float bottom = this.y + originalHeight;
        // The handle sits on the top edge, so w grows as the drag moves right and h grows as the
        // drag moves up while the bottom stays fixed.
        float w = originalWidth - selectedPoint.x + x;
        float h = originalHeight + selectedPoint.y - y;
        // The minimum side is SIGN_HEIGHT times the scale in both directions.
        float limitWidth = SignDrawer.SIGN_HEIGHT
                * AnnotationDataMgr.getInstance().getScale();
        float limitHeight = SignDrawer.SIGN_HEIGHT
                * AnnotationDataMgr.getInstance().getScale();
        // Below the minimum width, the handle is pinned at the minimum instead of following the
        // finger.
        if (w < limitWidth) {
            selectedPoint.x = this.x + limitWidth;
        } else {
            selectedPoint.x = x;
        }
        // Below the minimum height, the top moves so the bottom stays put. For example, bottom 300
        // and limit 40 give y 260.
        if (h < limitHeight) {
            this.y = bottom - limitHeight;
            selectedPoint.y = this.y;
            h = limitHeight;
        } else {
            this.y = y;
            selectedPoint.y = y;
        }
        // The candidate square uses h for both sides and must fit inside the drawable area.
        RectF curr = new RectF(this.x, this.y, this.x + h, this.y + h);
        if (!AnnotationDataMgr.getInstance().getDrawableRectF().contains(curr)) {
            // If the square falls outside, the top and handle go back to their state before this
            // drag and the size stays unchanged.
            this.y = top;
            selectedPoint.x = this.x + originalWidth;
            selectedPoint.y = top;
            return;
        }
        // The original size is updated too, so the next drag measures from the accepted square.
        width = originalWidth = h;
        height = originalHeight = h;
        selectedPoint.x = this.x + h;
        onRefresh();
        // The editable text element follows the new position and size.
        if (isEditable2() && this.text != null) {
            text.setX(this.x);
            text.setY(this.y);
            text.setScaleY(width);
            text.setScaleX(height);
            text.onRefresh();
        }
    }

    protected void drawResizeHandles(Canvas canvas, RectF boundsInFrame) {
        // Stage 3 draws no resize handles.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return;
        }
        List<PointF> handles = getControlPoints();
        if (handles != null) {
            for (PointF pt : handles) {
                // The bitmap is decoded from the data manager's handle path and centred on the
                // top-right corner of boundsInFrame.
                Bitmap handlerBitmap = BitmapFactory.decodeFile(AnnotationDataMgr
                        .getInstance().getResizeHandlerPath());
                canvas.drawBitmap(handlerBitmap, boundsInFrame.right - handlerBitmap.getWidth() / 2, boundsInFrame.top
                        - handlerBitmap.getHeight() / 2, new Paint());
            }
        }
    }

    public boolean isChecked2() {
        return checked2;
    }

    /**
     * Deselects, points the image at the checked or empty path and its file name, then reselects.
     * It then stores 1 or 0 under sign-checkbox-value, creating the attributes map if needed.
     */
    public void setChecked2(boolean checked2) {
        this.checked2 = checked2;
        setSelected(false);
        String path =  checked2 ? AnnotationDataMgr.getInstance()
                .getCheckCheckedPath() : AnnotationDataMgr.getInstance()
                .getCheckEmptyPath();
        setImagePath(path);
        setImageName(PathUtils.getFileName(path));
        setSelected(true);
        if (attributes == null) {
            attributes = new HashMap<String,String>();
        }
        attributes.put("sign-checkbox-value", checked2 ? "1" : "0");
    }

    /**
     * Editable means stage 1, or stage 3 while unchecked. drawContent and draw repeat this same
     * test inline.
     */
    protected boolean isEditable2() {
        return AnnotationDataMgr.getInstance().getSignStage() == 1
                || (AnnotationDataMgr.getInstance().getSignStage() == 3 && !isChecked2());
    }

    @Override
    public void copyFrom(SvgElement src) {
        // A SignatureElement source also passes its checked2 through setChecked2, so the image
        // path, name and checkbox attribute follow the source's state.
        super.copyFrom(src);
        if (src instanceof SignatureElement) {
            SignatureElement SignCHKElement = (SignatureElement) src;
            setChecked2(SignCHKElement.checked2);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || (AnnotationDataMgr.getInstance().getSignStage() == 3 && !isChecked2())) {
            // If text is null, onTransformed is called before text is drawn.
            if (text == null) {
                onTransformed();
            }
            text.drawContent(canvas);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            // Stages 2 and 4 clear selected and fall back to the base draw.
            selected = false;
            super.draw(canvas);
        } else
            super.drawContent(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw marks the element selected first; drawContent in stages 2 and 4 clears it again.
        selected = true;
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || (AnnotationDataMgr.getInstance().getSignStage() == 3 && !isChecked2())) {
            drawContent(canvas);
        } else
            super.draw(canvas);
    }

    @Override
    public void onMove(float dx, float dy) {
        RectF rect = new RectF(this.x + dx, this.y + dy, this.x + width + dx, this.y + height
                + dy);
        // The move applies only when there is no drawable area or the moved rectangle lies fully
        // inside it; otherwise the element stays put.
        if (AnnotationDataMgr.getInstance().getDrawableRectF() == null
                || (AnnotationDataMgr.getInstance().getDrawableRectF() != null && AnnotationDataMgr
                        .getInstance().getDrawableRectF().contains(rect))) {
            // Editable text moves together with the element.
            if (isEditable2()) {
                if (text != null) {
                    text.onMove(dx, dy);
                }
            }
            super.onMove(dx, dy);
        }
    }

    @Override
    public void moveTo(float dx, float dy, boolean forceMove) {
        // With forceMove, dx and dy are passed as the offsets and the bounds check
        // applies. Otherwise dx and dy are applied without that check.
        if (forceMove) {
            onMove(dx, dy);
        } else {
            if (isEditable2()) {
                if (text != null) {
                    text.onMove(dx, dy);
                }
            }
            super.onMove(dx, dy);
        }
    }

    @Override
    protected void drawImage(Canvas canvas, boolean needScale, Paint paint) {
        if (canvas == null) {
            return;
        }
        // In stage 2 the image is skipped unless the field belongs to the current signee or is
        // checked.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2
                && !isCurrentSignee() && !isChecked2())
            return;
        boolean isImageNotExtist = true;
        if (imagePath != null && !fileExists(imagePath)) {
            isImageNotExtist = true;
        } else {
            isImageNotExtist = false;
        }
        // A null path, or one naming a missing file, is resolved again from imageName through this
        // element's page element, or else through the parent's.
        if ((imagePath == null || isImageNotExtist)) {
            if (getPageElement() != null) {
                imagePath = getPageElement().getResourcePath(imageName);
            } else if (getParent() != null && getParent().getPageElement() != null) {
                imagePath = getParent().getPageElement().getResourcePath(imageName);
            }
        }

        if (!fileExists(imagePath) && !fileExists(imagePath)) {
            return;
        }
        // Paired with restore at the end, so the translate and rotate below do not leak to later
        // drawing.
        canvas.save();
        Bitmap imgBitmap = null;
        float scale = AnnotationDataMgr.getInstance().getScale();
        if (imagePath != null) {
            // A live cached bitmap is reused; otherwise the file is decoded for this draw only.
            if (bitmap != null && !bitmap.isRecycled()) {
                imgBitmap = bitmap;
            } else {
                imgBitmap = BitmapFactory.decodeFile(imagePath);
            }
            if (imgBitmap != null) {
                Rect src = new Rect(0, 0, imgBitmap.getWidth(), imgBitmap.getHeight());
                Rect dst;
                // Both boxes are made relative to the centre because the canvas is translated
                // there and rotated. For example, x 100, centre x 150 and width 100 give left -50
                // and right 50. Fitted images use their original position and size.
                if (isFitted) {
                    dst = new Rect((int) (originalX - getCenter().x),
                            (int) (originalY - getCenter().y),
                            (int) originalWidth + (int) (originalX - getCenter().x),
                            (int) originalHeight + (int) (originalY - getCenter().y));
                } else {
                    dst = new Rect((int) (x - getCenter().x), (int) (y - getCenter().y),
                            (int) getWidth() + (int) (x - getCenter().x),
                            (int) getHeight() + (int) (y - getCenter().y));
                }
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());
                // Frames reach 5 * density beyond the image box. Stage 4 widens this to 30 * scale
                // on the left, 25 * scale on the right and 8 * scale above and below.
                float tempDx = 5 * AnnotationDataMgr.getInstance().getDensity();
                if (needScale) {
                    // Without needScale, none of the background or frames are drawn.
                    canvas.drawRect(dst.left - tempDx, dst.top - tempDx, dst.right + tempDx,
                            dst.bottom + tempDx, paint);
                    if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        // create temp rectf for draw signable rect
                        float tempDy = 8 * scale;
                        tempDx = 30 * scale;
                        RectF tempRectF = new RectF(dst.left - tempDx, dst.top - tempDy, dst.right + 25
                                * scale, dst.bottom + tempDy);
                        // In stage 4 a selected field gets the stroke frame plus a resize handle,
                        // and a checked field gets the cached stroke paint. The dash points are
                        // drawn in either case.
                        if ((createStrokePaint() != null && selected)) {
                            canvas.drawRoundRect(tempRectF, 9, 9, createStrokePaint());
                            drawResizeHandles(canvas, tempRectF);
                        } else if (isChecked2()) {
                            canvas.drawRoundRect(tempRectF, 9.0f, 9.0f, getStrokePaint());
                        }
                        canvas.drawPoints(buildDashPoints(tempRectF), createHandlePaint());
                    } else if ((createStrokePaint() != null && selected)) {
                        canvas.drawRoundRect(new RectF(dst.left - tempDx, dst.top - tempDx, dst.right
                                + tempDx,
                                dst.bottom + tempDx),
                                9,
                                9, createStrokePaint());
                    } else if (isChecked2() && isCurrentSignee()) {
                        canvas.drawRoundRect(new RectF(dst.left - tempDx, dst.top - tempDx, dst.right
                                + tempDx,
                                dst.bottom + tempDx),
                                9.0f,
                                9.0f, getStrokePaint());
                    } else {
                        canvas.drawRoundRect(new RectF(dst.left - tempDx, dst.top - tempDx, dst.right
                                + tempDx,
                                dst.bottom + tempDx),
                                9.0f, 9.0f, getBorderPaint());
                    }

                }
                canvas.drawBitmap(imgBitmap, src, dst, bitmapPaint);
                // While selected, the decoded bitmap is kept in the bitmap field so later draws
                // reuse it.
                if (isSelected()) {
                    if (bitmap != imgBitmap) {
                        bitmap = imgBitmap;
                    }
                }
                // Any bitmap not kept in the field is recycled right after drawing.
                if (bitmap != imgBitmap) {
                    if (!imgBitmap.isRecycled()) {
                        imgBitmap.recycle();
                    }
                }
            }
        }
        canvas.restore();
    }
}
