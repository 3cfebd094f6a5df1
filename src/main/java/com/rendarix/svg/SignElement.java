/*
 * Draws a signature field on behalf of a source element, changing its look by the annotation
 * manager's sign stage and by whether the source's unique id is signable. In stage 2 it draws a
 * white card with a border, an icon picked by the source's default layer and a label; otherwise it
 * fills with a per-field color, adds two dot columns in stage 1, and draws the owner's avatar,
 * label and resize handle. getBounds supplies the rectangle for every drawing step and can widen
 * square fields, and paints are created lazily and re-colored on each call.
 */
package com.rendarix.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.core.R;
import com.belrazo.util.BitMapUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignElement extends SVGTextareaElement {

    /**
     * The element this field stands for; its unique id, default layer and attributes drive colors,
     * icon and bounds.
     */
    private SvgElement source;
    private float scale = 1;
    private boolean showHandles = true;
    private Paint bitmapPaint;
    private Paint labelPaint;
    private Paint whitePaint;
    private Paint borderPaint;
    /**
     * Spacing values scale with screen density and are multiplied again by the draw-time scale
     * factor.
     */
    private float leftPadding = AnnotationDataMgr.getInstance().getDensity()*1.92f;
    private float iconMargin = AnnotationDataMgr.getInstance().getDensity()*4.28f;
    private float textMargin = AnnotationDataMgr.getInstance().getDensity()*5.24f;
    private float textSize = AnnotationDataMgr.getInstance().getDensity()*3.12f;

    public SignElement(SvgElement element) {
        super();
        this.source = element;
        isSignField = true;
        setEditable(true);

    }


    /**
     * Dot paint: signable fields take the assignee's handler color, others the signee's color for
     * the source id; stroke width follows the scale so dots grow with the field.
     */
    private Paint createAssigneePaint(float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (isSignable(this.source.getUniqueId())) {
            paint.setColor(AnnotationDataMgr.getInstance().getAssignee()
                    .getSignFieldHandlerColor());
        } else {
            paint.setColor(getSignHandlerColor(this.source.getUniqueId()));
        }
        paint.setStrokeWidth(scale * 0.96f);
        return paint;
    }

    private Paint getBitmapPaint() {
        if (this.bitmapPaint == null) {
            this.bitmapPaint = new Paint();
            this.bitmapPaint.setAntiAlias(true);
            this.bitmapPaint.setColorFilter(new PorterDuffColorFilter(
                    Color.parseColor("#5392FF"), PorterDuff.Mode.SRC_IN));
        }
        return this.bitmapPaint;
    }

    /**
     * Returns x,y pairs for two columns of dots, one space apart, starting leftPadding in from the
     * left and covering 68% of the height from 16% below the top. Example: height 100 and space 2
     * give 34 rows and a 136-float array, with y running from top+16 to top+82.
     */
    private float[] createDotPoints(float scale) {

        //dot default space 0.72dp
        float space = AnnotationDataMgr.getInstance().getDensity() * 0.72f * scale;

        RectF rect = this.getBounds();

        int size = (int) ((rect.bottom - rect.top) * 0.68 / space);
        float result[] = new float[size * 2 * 2];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < 4; j++) {
                // Even j is an x: j=0 gives the first column and j=2 adds one space for the
                // second; odd j is the row's y.
                if (j % 2 == 0) {
                    result[(i) * 2 * 2 + j] = space * (j / 2) + rect.left
                            + (int) (leftPadding * scale);
                } else {
                    result[(i) * 2 * 2 + j] = space * (i) + rect.top
                            + (int) ((rect.bottom - rect.top) * 0.32 / 2);
                }
            }
        }
        return result;
    }


    /**
     * Picks the assignee for signable fields, else the signee of the source id, and renders an
     * avatar at 0.56 of the font size: empty text with both flags set for anonymous users, the 2x
     * picture when present, or the initials. A null owner yields null, and draw then skips label
     * and handles.
     */
    private Bitmap getAssigneeBitmap(float scale) {

        UserObject owner;
        if (isSignable(this.source.getUniqueId())) {
            owner = AnnotationDataMgr.getInstance().getAssignee();
        }else{
            owner = AnnotationDataMgr.getInstance().getSignee(this.source.getUniqueId());
        }

        Bitmap bitmap = null;
        if (owner != null) {
            if (owner.isAnonymousUser()) {
                bitmap = BitMapUtils.getInstance().getBitmap("",
                        this.getFontSize() * 0.56f, scale, true, true);
            } else if (!TextUtils.isEmpty(owner.getPicture2x())) {
                bitmap = BitMapUtils.getInstance().getBitmap(owner.getPicture2x(),
                        this.getFontSize() * 0.56f, scale, true, false);
            } else {
                bitmap = BitMapUtils.getInstance().getBitmap(owner.getInitials(),
                        0.56f * this.getFontSize(), scale, false, false);
            }
        }
        return bitmap;
    }

    private Paint getWhitePaint() {
        if (this.whitePaint == null) {
            this.whitePaint = new Paint();
            this.whitePaint.setColor(Color.WHITE);
            this.whitePaint.setAntiAlias(true);
            this.whitePaint.setStyle(Paint.Style.FILL);
        }
        return this.whitePaint;
    }

    private Paint getBorderPaint() {
        if (this.borderPaint == null) {
            this.borderPaint = new Paint();
            this.borderPaint.setColor(Color.parseColor("#1F2126"));
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            // Alpha 38 of 255 makes the border a faint outline.
            this.borderPaint.setAlpha(38);
            this.borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity()*1.0f);
        }
        return this.borderPaint;
    }

    private Paint getTextPaint(float scaleF) {
        if (this.labelPaint == null) {
            this.labelPaint = new Paint();
            this.labelPaint.setColor(Color.parseColor("#5392FF"));
            this.labelPaint.setAntiAlias(true);
        }
        // The cached paint's text size is reset on each call because scaleF changes with the field
        // height.
        this.labelPaint.setTextSize(textSize *scaleF);
        return this.labelPaint;
    }

    @Override
    public List<PointF> getControlPoints() {
        List<PointF> points = new ArrayList<PointF>();

        // Only the top-right corner is offered as a handle, and none when handles are hidden or in
        // sign stage 2.
        if (!showHandles){
            return points;
        }

        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return points;
        }

        points.add(new PointF(x + width, y));

        return points;
    }

    @Override
    protected Paint getFieldPaint() {
        if (this.fieldPaint == null) {
            this.fieldPaint = new Paint();
            this.fieldPaint.setAntiAlias(true);
            this.fieldPaint.setStyle(Paint.Style.FILL);
            this.fieldPaint.setColor(AnnotationDataMgr.getInstance().getFieldColor());
        }
        // Color is reapplied on every call: a fixed color when declined, else the per-field color,
        // with -1 meaning none and falling back to the manager's field color.
        if (AnnotationDataMgr.getInstance().isDeclined()) {
            this.fieldPaint.setColor(Color.parseColor("#F0F2F5"));
        } else {
            int color = getSignFieldColor(this.source.getUniqueId());
            if (color == -1) {
                color = AnnotationDataMgr.getInstance().getFieldColor();
            }
            this.fieldPaint.setColor(color);
        }
        return this.fieldPaint;
    }

    @Override
    protected Paint createStrokePaint() {

        if (handlePaint == null) {
            handlePaint = new Paint();
            handlePaint.setAntiAlias(true);
            handlePaint.setStyle(Paint.Style.STROKE);
            handlePaint.setStrokeWidth(AnnotationDataMgr.getInstance()
                    .getDensity() * 3);
            handlePaint.setColor(android.graphics.Color.parseColor("#5392FF"));
        }
        // Stroke width and color are reset each call because signability can change between draws;
        // only the color differs between the two cases.
        if (isSignable(this.source.getUniqueId())) {
            handlePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 3);
            handlePaint.setColor(android.graphics.Color.parseColor("#5392FF"));
        } else {
            handlePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 3);
            handlePaint.setColor(android.graphics.Color.parseColor("#1F2126"));
        }
        return handlePaint;
    }

    @Override
    public void setText(String text) {
        super.setText(text);

    }

    @Override
    public void dragHandle(float x, float y) {

        //left &top
        if (selectedPoint.x == this.x && selectedPoint.y == this.y) {
            width = width + selectedPoint.x - x;
            height = height + selectedPoint.y - y;
            this.x = x;
            this.y = y;
        }
        //left & bottom
        else if (selectedPoint.x == this.x && selectedPoint.y == this.y + height) {
            width = width + selectedPoint.x - x;
            height = height - selectedPoint.y + y;
            this.x = x;
        }
        //right &top
        else if (selectedPoint.x == this.x + width && selectedPoint.y == this.y) {
            width = width - selectedPoint.x + x;
            height = height + selectedPoint.y - y;
            this.y = y;
        }
        //right &bottom
        else if (selectedPoint.x == this.x + width && selectedPoint.y == this.y + height) {
            width = width - selectedPoint.x + x;
            height = height - selectedPoint.y + y;
        }
        onRefresh();
        // Updating the selected point keeps it on the moved corner for the next drag.
        selectedPoint.x = x;
        selectedPoint.y = y;
    }


    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
    }



    @Override
    public RectF getBounds() {

        if (path == null) {
            onRefresh();
        }

        RectF bounds = new RectF();

        if (path != null) {
            // For default layer 100, a square non-empty field is widened by the source's
            // aspect_ratio attribute, or 3 when absent, and its path rebuilt as a plain rectangle.
            // Example: 40 by 40 becomes 120 by 40; the shape is then no longer square, so later
            // calls leave it alone unless the ratio is 1.
            if ( this.source.getDefaultLayer() == 100) {
                if (width == height && width != 0 && height != 0) {
                    if(this.source.getAttributes() != null && this.source.getAttributes().containsKey("aspect_ratio")) {
                        // Float.parseFloat throws NumberFormatException on a non-numeric attribute
                        // value.
                        width = width * Float.parseFloat(this.source.getAttributes().get("aspect_ratio"));
                    } else {
                        width = width * 3.0f;
                    }
                    path.rewind();
                    path.addRect(x,y,x+width,y+height, Path.Direction.CCW);
                    setPath(path);
                }
            }

            path.computeBounds(bounds,true);
        }

        if (getStrokeColor() != null) {
            // Negative insets grow the bounds by the stroke width on each side when a stroke color
            // is set.
            bounds.inset(-this.strokeWidth, -this.strokeWidth);
        }

        return bounds;
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
    }


    @Override
    public void draw(Canvas canvas) {

        RectF rect = getBounds();


        // Reduces to height / SIGN_HEIGHT whenever the manager's scale is non-zero, so padding,
        // text and dots follow the field's height.
        float scaleF = AnnotationDataMgr.getInstance().getScale() * (height  / (SignDrawer.SIGN_HEIGHT * AnnotationDataMgr.getInstance().getScale()));
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            canvas.drawRoundRect(getBounds(), 9, 9, getWhitePaint());
            canvas.drawRoundRect(getBounds(), 9, 9, getBorderPaint());
            int drawableRes = 0;
            // The icon follows the resource names: 60 signature, 70 initials, 90 text, 80 date.
            // Any other layer leaves drawableRes at 0.
            if (this.source.getDefaultLayer() == 60) {
                drawableRes = R.drawable.field_signature_two;
            }else if (this.source.getDefaultLayer() == 70){
                drawableRes=R.drawable.field_initials_two;
            }
            else if (this.source.getDefaultLayer() == 90){
                drawableRes=R.drawable.field_text_two;
            }
            else if (this.source.getDefaultLayer() == 80){
                drawableRes=R.drawable.field_date_two;
            }
            // Any exception from loading or drawing the icon and label is logged, leaving the card
            // already drawn.
            try {
                Bitmap bitmap;
                // The initials icon is loaded at 0.3 of the font size, the others at 0.48.
                if (this.source.getDefaultLayer() == 70)
                    bitmap = BitMapUtils.getInstance().getItemBitMap(
                            drawableRes, this.getFontSize() * 0.3f);
                else
                    bitmap = BitMapUtils.getInstance().getItemBitMap(
                            drawableRes, this.getFontSize() * 0.48f);
                if (bitmap != null) {
                    // The icon is centered vertically and the label starts after it, its baseline
                    // offset by half of ascent plus descent to center the text.
                    canvas.drawBitmap(bitmap, rect.left + iconMargin*scaleF,
                            rect.top  + ((rect.bottom - rect.top) - bitmap.getHeight()) / 2,
                            getBitmapPaint());
                    String name = getLabelText();

                    canvas.drawText(name, rect.left + bitmap.getWidth()
                                    + textMargin *scaleF,
                            (rect.top  + (rect.bottom - rect.top) / 2)
                                    - (getTextPaint(scaleF).ascent() + getTextPaint(scaleF).descent()) / 2, getTextPaint(scaleF));
                }
            } catch (Exception e) {
                Log.e("SvgSignElement", "bitmap is wrong");
            }
        } else {
            // Outside stage 2 the field color fills the card; dots are added only in stage 1.
            canvas.drawRoundRect(getBounds(), 9, 9, getFieldPaint());
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                canvas.drawPoints(createDotPoints(scaleF), createAssigneePaint(scaleF));
            }
            Bitmap bitmap = getAssigneeBitmap(scaleF);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, rect.left + iconMargin * scaleF,
                        (rect.top  + ((rect.bottom - rect.top) - bitmap.getHeight()) / 2), new Paint());
                Paint p = new Paint();
                // Label text is white, or a fixed color when declined; label and handles are drawn
                // only when an avatar bitmap exists.
                if (AnnotationDataMgr.getInstance().isDeclined()) {
                    p.setColor(Color.parseColor("#BCC2CC"));
                } else {
                    p.setColor(Color.WHITE);
                }
                p.setAntiAlias(true);
                p.setTextSize(textSize * scaleF);
                String name = getLabelText();
                canvas.drawText(name, rect.left + textMargin
                                * scaleF + bitmap.getWidth(),
                        (rect.top + (rect.bottom - rect.top) / 2)
                                - (p.ascent() + p.descent()) / 2, p);
                drawHandles(canvas);
            }
        }
    }
    public void setScale(float s) {
        this.scale = s;
    }

    /**
     * 绘制组建
     *
     * @param canvas Canvas
     */
    @Override
    protected void drawHandles(Canvas canvas) {
        // No handles in stage 3; otherwise each control point gets the resize bitmap decoded from
        // the manager's file path, centered on the point.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return;
        }
        List<PointF> points = getControlPoints();
        if (points != null) {
            for (PointF point : points) {
                Bitmap bitmap = BitmapFactory.decodeFile(AnnotationDataMgr.getInstance().getResizeHandlerPath());
                canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2,
                        point.y - bitmap.getHeight() / 2, new Paint());
            }
        }
    }

    @Override
    public void drawSelected(Canvas canvas) {

        draw(canvas);

        // The selection outline uses the stroke paint and is skipped in stage 1.
        if (AnnotationDataMgr.getInstance().getSignStage() != 1) {
            canvas.drawRoundRect(getBounds(), 9, 9, createStrokePaint());
        }

    }
}
