/*
 * Models an SVG image element: its bounds, rotation and image file, drawn on an Android Canvas and
 * written back out as an SVG image tag. Geometry edits (onMove, scale, applyScale, rotateBy)
 * change x, y, width and height, then call updateCenter and onRefresh to rebuild the hit path and
 * the fitted bounds, then syncLabelBounds to move the attached text label. drawImage finds the
 * image file through a callback when needed, decodes it, and keeps the decoded bitmap only while
 * the element is selected; deselecting recycles it. The create methods copy this element into the
 * signature, checkbox, text and label element types.
 */
package com.rendarix.svg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.annotation.SignatureElement;
import app.annotation.TextSignElement;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SvgImageElement extends SvgElement {

    /**
     * Stroke colour for the highlight frame; createStrokePaint reapplies it on every call, so a
     * change here reaches every instance on its next draw.
     */
    public static int defaultColor = Color.parseColor("#5392FF");
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    private int rotation;
    protected String imageName;
    protected String imagePath;
    /**
     * Pivot for the drawing rotation and for the rotate transform in getContent; updateCenter
     * keeps it at the middle of the unrotated bounds, while setCenter replaces the object itself.
     */
    private PointF center = new PointF();
    /**
     * The original fields are written by onRefresh: the position, plus the size of the rotated
     * bounding box or, when isFitted, the image's aspect-fitted size; drawImage draws into them
     * when isFitted, and restoreOriginalBounds copies them back.
     */
    protected float originalX;
    protected float originalY;
    protected float originalWidth;
    protected float originalHeight;
    protected Paint strokePaint;
    /**
     * Decoded image reused across draws while the element is selected; null or recycled means the
     * next draw decodes imagePath again.
     */
    protected Bitmap bitmap = null;
    protected boolean isFitted = false;
    protected boolean highlighted = false;
    protected Paint bitmapPaint;

    public SvgImageElement() {
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * If imagePath is null or names no existing file, a path is looked up by imageName, first
     * through this element's callback and then through the parent's; nothing is drawn when no file
     * is found. The canvas is saved before it is translated and rotated and restored at the end,
     * so those transforms do not reach later drawing.
     */
    protected void drawImage(Canvas canvas, boolean drawContour, Paint extra) {
        if (canvas == null) {
            return;
        }
        if (imagePath == null || !fileExists(imagePath)) {
            if (getCallback() != null) {
                imagePath = getCallback().getResourcePath(imageName);
            } else if (getParent() != null && getParent().getCallback() != null) {
                imagePath = getParent().getCallback().getResourcePath(imageName);
            }
        }
        if (!fileExists(imagePath)) {
            if (!fileExists(imagePath)) {
                return;
            }
        }
        canvas.save();
        if (imagePath != null) {
            Bitmap image;
            if (null == bitmap || bitmap.isRecycled()) {
                image = BitmapFactory.decodeFile(imagePath);
            } else {
                image = bitmap;
            }
            if (image != null) {
                Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
                Rect dst;
                if (isFitted) {
                    // dst is measured from the center because the canvas is moved to the center
                    // and then rotated. With x=100, y=50, width 40, height 20 and center (120,60),
                    // dst is (-20,-10,20,10), so the image is centred on the pivot.
                    dst = new Rect((int) (originalX - getCenter().x), (int) (originalY - getCenter().y), (int) originalWidth + (int) (originalX - getCenter().x), (int) originalHeight + (int) (originalY - getCenter().y));
                } else {
                    dst = new Rect((int) (x - getCenter().x), (int) (y - getCenter().y), (int) getWidth() + (int) (x - getCenter().x), (int) getHeight() + (int) (y - getCenter().y));
                }
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());

                if (drawContour) {
                    // The contour is painted 5 px larger on each side with the extra paint. The
                    // rounded highlight frame is added only while highlighted and when
                    // createStrokePaint returns a paint, that is, when the sign stage is not 0.
                    canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, extra);
                    if (createStrokePaint() != null && highlighted) {
                        canvas.drawRoundRect(new RectF(dst), 3f, 3f, this.createStrokePaint());
                    }
                }
                canvas.drawBitmap(image, src, dst, bitmapPaint);

                // the decoded bitmap is cached only while selected, otherwise it is freed after drawing
                if (isSelected() && bitmap != image) {
                    bitmap = image;
                }

                // Any image other than the cached one is recycled right after drawing, so an
                // unselected element decodes its file again on every draw.
                if (bitmap != image && !image.isRecycled()) {
                    image.recycle();
                }
            }
        }
        canvas.restore();
    }

    public void drawWithPaint(Canvas canvas, Paint extra) {
        drawImage(canvas, true, extra);
    }

    @SuppressLint("NewApi")
    public boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies back the values onRefresh stored, so width and height take the rotated-box or fitted
     * size rather than the last values set; onRefresh then recomputes everything from them.
     */
    public void restoreOriginalBounds() {
        this.x = originalX;
        this.y = originalY;
        this.width = originalWidth;
        this.height = originalHeight;
        onRefresh();
    }

    public PointF getCenter() {
        return center;
    }

    public float getHeight() {
        return height;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** An image field's content is its picture: the name of the image, if it has one. */
    @Override
    public String getText() {
        return imageName;
    }

    public int getRotation() {
        return this.rotation;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Image;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getExtraAttributes() {
        // Removes the geometry and href keys from the attributes map itself, because getContent
        // writes those itself. Each remaining entry becomes key="value" with the value
        // HTML-escaped; the first gets a leading space and every entry a trailing one, so {id: a}
        // gives ` id="a" `.
        if (attributes == null || attributes.size() == 0) {
            return "";
        }
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");
        attributes.remove("preserveAspectRatio");
        attributes.remove("transform");
        attributes.remove("xlink:href");
        if (attributes.size() == 0) {
            return "";
        }
        Boolean first = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            Object key = entry.getKey();
            String s = entry.getValue();
            if (s != null) {
                s = TextUtils.htmlEncode(s);
            }
            if (first) {
                first = false;
                sb.append(String.format(Locale.US, " %s=\"%s\" ", key, s));
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", key, s));
            }
        }
        return sb.toString();
    }

    /**
     * Subtracts the angle: rotation 10 followed by rotateBy(30) gives -20.
     */
    public void rotateBy(int angle) {
        this.rotation = this.rotation - angle;
        updateCenter();
        onRefresh();
    }

    private void updateCenter() {
        // Example: x=100 and width 40 give center.x 120.
        center.x = x + width / 2;
        center.y = y + height / 2;
    }

    /**
     * 更新label的位置
     */
    private void syncLabelBounds() {
        // The label gets the unrotated bounds of the element.
        if (text != null) {
            text.setLeft(x);
            text.setTop(y);
            text.setWidth(width);
            text.setHeight(height);
        }
    }

    @Override
    protected Paint createStrokePaint() {
        // Returning null while the sign stage is 0 turns off the highlight frame in drawImage. The
        // paint is made once; its width, 3 times the screen density, and its colour are set again
        // on each call.
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return null;
        }
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(3 * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(defaultColor);
        }

        if (isSignable(getUniqueId())){
            strokePaint.setStrokeWidth(3 * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(defaultColor);
        }else {
            strokePaint.setStrokeWidth(3 * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(defaultColor);
        }
        return strokePaint;
    }

    public void scale(float scale) {
        // Scales about the center: with scale 2, x=100 and width 40, x becomes 100 - 1*40/2 = 80
        // and width 80, so center.x stays 120. The label is then scaled and its bounds reset to
        // the element's.
        float scaleX = scale - 1;
        x = x - scaleX * width / 2;
        y = y - scaleX * height / 2;
        width = scale * width;
        height = scale * height;
        updateCenter();
        onRefresh();
        if (text != null) {
            text.applyScale(scale);
        }

        syncLabelBounds();
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgImage;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public SignatureElement createCheckbox() {
        // The copy is checked unless the sign-checkbox-value attribute is exactly "0"; a missing
        // attribute leaves it checked.
        SignatureElement e = new SignatureElement();
        e.copyFrom(this);
        e.setChecked(!"0".equals(attributes.get("sign-checkbox-value")));
        e.onTransformed();
        return e;
    }

    public TextSignElement createTextElement() {
        TextSignElement e = new TextSignElement();
        e.copyFrom(this);
        e.onTransformed();
        return e;
    }

    @Override
    public void finishChildren(Interactor.Callback<Void> completion) {
        if (callback != null) {
            callback.getResourcePath(getUniqueId(), imageName, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String path) {
                    SvgImageElement.this.imagePath = path;
                    completion.onCompleted(null);
                }

                @Override
                public void onError(int code, String message) {
                    if (!TextUtils.isEmpty(AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath())) {
                        String updatePath = AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath() + imageName;
                        File f = new File(updatePath);
                        if (f.exists()) {
                            imagePath = updatePath;
                        }
                    }
                    completion.onCompleted(null);
                }
            });

        } else {
            completion.onCompleted(null);
        }
    }

    /**
     * onTransformed gives the copy its own text label; createSignatureElement skips that step, so
     * its copy keeps whatever label copyFrom set.
     */
    public SvgSignatureImage createLabel() {
        SvgSignatureImage e = new SvgSignatureImage();
        e.copyFrom(this);

        e.onTransformed();
        return e;
    }

    public SvgSignatureElement createSignatureElement() {
        SvgSignatureElement e = new SvgSignatureElement();
        e.copyFrom(this);
        return e;
    }

    @Override
    public void applyScale(float scale) {
        x = x * scale;
        y = y * scale;
        width = width * scale;
        height = height * scale;
        updateCenter();
        onRefresh();
        if (text != null) {
            text.applyScale(scale);
        }

        syncLabelBounds();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Deselecting recycles and drops the cached bitmap, so draws decode the file again from
        // then on.
        if (!selected) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public boolean canMerge(ArrayList<String> imageFile, ArrayList<String> existFile) {
        // Returns true whenever both the path and the name are set, even if the file is missing;
        // the name and path go into the two lists at the same index only when the file exists.
        if ((imageFile == null) || (existFile == null)) {
            return false;
        }

        if ((imagePath == null) || (imageName == null)) {
            return false;
        }

        if (new File(imagePath).exists()) {
            imageFile.add(imageName);
            existFile.add(imagePath);
        }
        return true;
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public void copyFrom(SvgElement o) {
        super.copyFrom(o);
        // The source must be an SvgImageElement, or the cast throws. Center is copied into a new
        // PointF so the two elements do not share it; the original bounds and the cached bitmap
        // are not copied.
        SvgImageElement element = (SvgImageElement) o;
        x = element.x;
        y = element.y;
        width = element.width;
        height = element.height;
        rotation = element.rotation;
        center = new PointF(element.center.x, element.center.y);
        imageName = element.imageName;
        imagePath = element.imagePath;
        isFitted = element.isFitted;
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawImage(canvas, false, null);
    }

    @Override
    public String getContent() {
        StringBuffer content = new StringBuffer();

        // Coordinates are cut to whole numbers; the rotation is written about the center, for
        // example rotate(30, 120, 60).
        content.append(
                String.format(Locale.US, "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ", (int) x, (int) y, (int) width, (int) height, rotation, (int) center.x, (int) center.y));
        content.append(getTagName());

        content.append("xlink:href=\"");
        content.append(imageName == null ? "" : TextUtils.htmlEncode(imageName));
        content.append("\"");

        String extraAttributes = getExtraAttributes();
        if (extraAttributes.length() > 0) {
            content.append(" ");
            content.append(extraAttributes);
        }
        content.append("/>");
        return content.toString();
    }

    @Override
    public void draw(Canvas canvas) {
        drawImage(canvas, true, getFillPaint());
    }

    @Override
    public void onMove(float distanceX, float distanceY) {
        x += distanceX;
        y += distanceY;
        updateCenter();
        onRefresh();

        syncLabelBounds();
    }

    @Override
    public void onRefresh() {
        // Rebuilds the hit path as the axis-aligned box around the rotated rectangle, centred
        // where the unrotated one was. A 40 by 20 box at 90 degrees becomes 20 by 40 about the
        // same center.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        RectF bounds = new RectF(x, y, x + width, y + height);
        PointF c = new PointF(bounds.centerX(), bounds.centerY());
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(getRotation());
        rotateMatrix.mapRect(bounds);
        float rw = bounds.width();
        float rh = bounds.height();
        bounds.left = c.x - rw / 2;
        bounds.top = c.y - rh / 2;
        bounds.right = bounds.left + rw;
        bounds.bottom = bounds.top + rh;
        path.addRect(bounds, Path.Direction.CCW);
        originalX = x;
        originalY = y;
        originalWidth = rw;
        originalHeight = rh;
        Bitmap b;
        if (null == bitmap || bitmap.isRecycled()) {
            b = BitmapFactory.decodeFile(imagePath);
        } else {
            b = bitmap;
        }
        // Aspect-fits the image inside the rotated box using the smaller of the two ratios: a 200
        // by 100 image in a 40 by 40 box takes ratio 0.2 and becomes 40 by 20.
        if (b != null && isFitted) {
            float ratio1 = rw / b.getWidth();
            float ratio2 = rh / b.getHeight();
            if (ratio1 > ratio2) {
                ratio1 = ratio2;
            }
            originalWidth = b.getWidth() * ratio1;
            originalHeight = b.getHeight() * ratio1;
            originalX = x;
            originalY = y;
        }

        setPath(path);
    }

    @Override
    public void onTransformed() {
        // Each call builds a new label and replaces the previous one. Its text is picked by the
        // default layer, 60, 70 or 100; any other layer leaves the label text unset.
        SvgTextareaLabel e = new SvgTextareaLabel(this);
        e.setLeft(x);
        e.setTop(y);
        e.setWidth(width);
        e.setHeight(height);
        e.setAlignment("center");
        e.onRefresh();
        e.setFillColor(Color.parseColor("#646466"));
        e.setStrokeWidth(0);
        e.setFontSize(AnnotationDataMgr.getInstance().getLabelFontSize());
        switch (getDefaultLayer()) {
            case 60:
                e.setText(AnnotationDataMgr.getInstance().getLabelSignature());
                break;
            case 70:
                e.setText(AnnotationDataMgr.getInstance().getLabelInitials());
                break;
            case 100:
                e.setText(AnnotationDataMgr.getInstance().getLabelCheckbox());
                break;
        }
        text = e;
    }

    /**
     * 确保Element的坐标都在白板区域里面
     **/
    public void clampToDrawable() {
        // Left and top are clamped first, then right and bottom, so an element wider than the area
        // ends with its right edge on the boundary: area 0 to 100, x=-10 and width 120 give x=0,
        // then x=-20. Only x and y change; the center and the path are not recomputed here.
        RectF r = AnnotationDataMgr.getInstance().getDrawableRectF();
        if (r.left > x) {
            x = r.left;
        }

        if (r.top > y) {
            y = r.top;
        }

        if (x + width > r.right) {
            x = r.right - width;
        }

        if (y + height > r.bottom) {
            y = r.bottom - height;
        }
    }
}
