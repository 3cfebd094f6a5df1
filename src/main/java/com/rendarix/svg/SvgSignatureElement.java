/*
 * Signature variant of the image element: it sits on layer 30, draws its contour with the mask
 * paint, and redraws its own drawImage, which decodes the image on every call and recycles it
 * afterwards instead of using the cached bitmap. The sign stage kept by AnnotationDataMgr picks
 * how it is drawn: stage 3 hides the resize handles, and stage 4 widens the frame to the left and
 * fills that margin with rows of grey dots. showAccent adds a thin green outline.
 */
package com.rendarix.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.List;

public class SvgSignatureElement extends SvgImageElement {
    private Paint accentPaint;
    protected boolean showAccent = false;

    @Override
    public int getDefaultLayer() {
        return 30;
    }

    @Override
    protected Paint getFillPaint() {
        return getMaskPaint();
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Signature;
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        // In any stage other than 3, the resize-handle image is decoded for each control point and
        // drawn centred on it.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return;
        }
        List<PointF> points = getControlPoints();
        if (points != null) {
            for (PointF p : points) {
                Bitmap b = BitmapFactory.decodeFile(AnnotationDataMgr.getInstance().getResizeHandlerPath());
                canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y - b.getHeight() / 2, new Paint());
            }
        }
    }

    private Paint getAccentPaint() {
        // Created once: a 1 px stroke scaled by the screen density.
        if (accentPaint == null) {
            accentPaint = new Paint();
            accentPaint.setAntiAlias(true);
            accentPaint.setStyle(Paint.Style.STROKE);
            accentPaint.setStrokeWidth(1 * AnnotationDataMgr.getInstance().getDensity());
            accentPaint.setColor(Color.parseColor("#40AD75"));
        }
        return accentPaint;
    }

    private Paint createHandlePaint(float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.parseColor("#E1E5EB"));
        paint.setStrokeWidth(10);
        return paint;
    }

    // pairs of points, one row every 15 px, drawn along the left edge of the bounds
    private float[] createHandlePoints(RectF bounds, float scale) {
        // Rows start 20 px below the top, so a height of 110 gives (110-20)/15 = 6 rows, each
        // holding two x,y points 15 px apart starting 10*scale px from the left; a height under 35
        // gives an empty array.
        int lineNum = (int) ((bounds.bottom - bounds.top - 20) / 15);
        float[] points = new float[lineNum * 2 * 2];
        for (int i = 0; i < lineNum; i++) {
            for (int j = 0; j < 4; j++) {
                if (j % 2 == 0) {
                    points[i * 2 * 2 + j] = (j / 2) * 15 + bounds.left + (int) (10 * scale);
                } else {
                    points[i * 2 * 2 + j] = i * 15 + bounds.top + 20;
                }
            }
        }
        return points;
    }

    @Override
    public void drawImage(Canvas canvas, boolean drawContour, Paint extra) {
        if (canvas == null) {
            return;
        }
        // Finds the path as the parent's drawImage does, but always decodes into a local bitmap
        // that hides the cached field.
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
        String tempPath = imagePath;
        if (tempPath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
            if (bitmap != null) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst;
                if (isFitted) {
                    dst = new Rect((int) (originalX - getCenter().x), (int) (originalY - getCenter().y), (int) originalWidth + (int) (originalX - getCenter().x), (int) originalHeight + (int) (originalY - getCenter().y));
                } else {
                    dst = new Rect((int) (x - getCenter().x), (int) (y - getCenter().y), (int) getWidth() + (int) (x - getCenter().x), (int) getHeight() + (int) (y - getCenter().y));
                }
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());
                // The frame reaches 50 px to the left and 5 px on the other sides, leaving room
                // for the dot column; stage 4 draws with it, and other stages use the 5 px frame.
                RectF rectF = new RectF(dst.left - 50, dst.top - 5, dst.right + 5, dst.bottom + 5);
                if (drawContour) {
                    if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, extra);
                    } else {
                        canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, extra);
                    }
                    if (createStrokePaint() != null && highlighted) {
                        if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                            canvas.drawRoundRect(rectF, 3f, 3f, this.createStrokePaint());
                        } else {
                            canvas.drawRoundRect(new RectF(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5), 3f, 3f, this.createStrokePaint());
                        }

                    }
                }
                if (getAccentPaint() != null) {
                    if (showAccent) {
                        if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                            canvas.drawRoundRect(rectF, 3f, 3f, this.getAccentPaint());
                        } else {
                            canvas.drawRoundRect(new RectF(dst), 3f, 3f, this.getAccentPaint());
                        }
                    }
                }
                if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    canvas.drawPoints(createHandlePoints(rectF, AnnotationDataMgr.getInstance().getScale()), createHandlePaint(AnnotationDataMgr.getInstance().getScale()));
                }
                canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
                // The freshly decoded image is recycled right after it is drawn.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        canvas.restore();
    }
}
