package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A page picture with the numbered marker of a position comment on it, as in the chat row of
 * such a comment. The page is fitted into the view, turned by the page's rotation, and the
 * marker sits at the comment's point of the page.
 */
public class PositionCommentPreview extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private String label;
    private int pageWidth;
    private int pageHeight;
    private float pointX;
    private float pointY;
    private int rotation;

    public PositionCommentPreview(Context context) {
        super(context);
        init();
    }

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        markerPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The page picture from a file, decoded no larger than the view needs. */
    public void showPositionComment(String imagePath, long position, int pageWidth, int pageHeight,
                                    int x, int y, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        int max = Math.max(getWidth(), getHeight());
        while (max > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        showPositionComment(BitmapFactory.decodeFile(imagePath, options), position, pageWidth,
                pageHeight, x, y, rotation);
    }

    /**
     * @param position the marker's number
     * @param x        the comment's point, in page units (the page is pageWidth by pageHeight)
     * @param rotation the page's rotation in degrees (0, 90, 180 or 270)
     */
    public void showPositionComment(Bitmap bitmap, long position, int pageWidth, int pageHeight,
                                    int x, int y, int rotation) {
        this.bitmap = bitmap;
        this.label = String.valueOf(position);
        this.pageWidth = pageWidth > 0 ? pageWidth : bitmap == null ? 1 : bitmap.getWidth();
        this.pageHeight = pageHeight > 0 ? pageHeight : bitmap == null ? 1 : bitmap.getHeight();
        this.pointX = x;
        this.pointY = y;
        this.rotation = rotation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Page units to view pixels: turn about the page centre, then fit and centre the turned
        // page in the view.
        boolean sideways = rotation % 180 != 0;
        float turnedW = sideways ? pageHeight : pageWidth;
        float turnedH = sideways ? pageWidth : pageHeight;
        float scale = Math.min(getWidth() / turnedW, getHeight() / turnedH);
        matrix.reset();
        matrix.postTranslate(-pageWidth / 2f, -pageHeight / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);

        canvas.save();
        canvas.concat(matrix);
        canvas.scale(pageWidth / (float) bitmap.getWidth(), pageHeight / (float) bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        float[] point = {pointX, pointY};
        matrix.mapPoints(point);
        float radius = Math.min(getWidth(), getHeight()) / 12f;
        canvas.drawCircle(point[0], point[1], radius, markerPaint);
        textPaint.setTextSize(radius);
        canvas.drawText(label, point[0], point[1] - (textPaint.ascent() + textPaint.descent()) / 2,
                textPaint);
    }
}
