/*
 * Records finger strokes and saves them as a PNG. The view does not override onTouchEvent; its
 * caller routes touches to onTouchBegin, onTouchMove and onTouchEnd. These keep two records in
 * step: a point list for each stroke and one Path that onDraw renders. save crops the Path to its
 * bounds, writes the PNG into the init folder, and keeps its absolute path for
 * getSignatureImageFile. Call init before save, because with a null folder save returns false;
 * init also clears the strokes and forgets the last saved file.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A pad to write a signature or initials on with a finger. init says where the picture goes
 * (a PNG named after the user, in the given folder); save cuts the strokes to their bounds and
 * writes them there.
 */
public class SignatureView extends View {
    private static final String TAG = "SignatureView";
    /**
     * Blank pixels kept around the strokes in the saved picture.
     */
    private static final int MARGIN = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Every stroke, as the points the finger went through. */
    private final List<List<PointF>> strokes = new ArrayList<>();
    /**
     * Holds every stroke in one path; each stroke starts with moveTo, so separate strokes are not
     * joined.
     */
    private final Path path = new Path();
    private List<PointF> currentStroke;
    private String folder;
    private String userId;
    private boolean initial;
    private String imageFile;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        // One paint serves every stroke, so setStrokeWidth and setStrokeColor restyle the whole
        // drawing, both on screen and in save.
        paint.setStrokeWidth(12);
    }

    public void init(String folder, String userId, boolean initial) {
        this.folder = folder;
        this.userId = userId;
        this.initial = initial;
        imageFile = null;
        clear();
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The points of all strokes so far, in order. */
    public List<PointF> getAllPoints() {
        List<PointF> points = new ArrayList<>();
        for (List<PointF> stroke : strokes) {
            points.addAll(stroke);
        }
        return points;
    }

    public void clear() {
        strokes.clear();
        currentStroke = null;
        path.reset();
        invalidate();
    }

    /**
     * Starts a new stroke even if one is still open; the earlier list stays in strokes as it was.
     */
    public boolean onTouchBegin(MotionEvent event) {
        currentStroke = new ArrayList<>();
        currentStroke.add(new PointF(event.getX(), event.getY()));
        strokes.add(currentStroke);
        path.moveTo(event.getX(), event.getY());
        invalidate();
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        if (currentStroke == null) {
            return false;
        }
        // Points batched into this move event are added first, in order, so fast strokes keep
        // their intermediate points.
        for (int i = 0; i < event.getHistorySize(); i++) {
            addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        addPoint(event.getX(), event.getY());
        invalidate();
        return true;
    }

    public boolean onTouchEnd(MotionEvent event) {
        // A move or end with no open stroke, such as after clear, is ignored and returns false.
        if (currentStroke == null) {
            return false;
        }
        addPoint(event.getX(), event.getY());
        currentStroke = null;
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        currentStroke.add(new PointF(x, y));
        path.lineTo(x, y);
    }

    /**
     * Writes the strokes as a picture cut to their bounds; false when nothing was drawn or the
     * picture cannot be written.
     */
    public boolean save() {
        List<PointF> points = getAllPoints();
        // Emptiness is judged by the recorded points, so a single tap still produces a picture.
        if (points.isEmpty() || folder == null) {
            return false;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // A negative inset grows the bounds. With width 12 the inset is 6 + 8 = 14, so strokes
        // spanning x 100 to 300 give 86 to 314, which is 228 pixels.
        float inset = paint.getStrokeWidth() / 2 + MARGIN;
        bounds.inset(-inset, -inset);
        // Rounding up keeps fractional edges inside the bitmap, and max(1, ...) never lets a size
        // reach zero.
        int width = Math.max(1, (int) Math.ceil(bounds.width()));
        int height = Math.max(1, (int) Math.ceil(bounds.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the bounds' top-left corner to the bitmap origin, so the strokes land in the
        // cropped picture.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(path, paint);
        File file = new File(folder, (initial ? "initials_" : "signature_") + userId + "_"
                + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save(), cannot write {}: {}", file, e.getMessage());
            // On failure imageFile keeps the value from any earlier save.
            return false;
        } finally {
            bitmap.recycle();
        }
        imageFile = file.getAbsolutePath();
        return true;
    }

    /** The picture the last save wrote, or null. */
    public String getSignatureImageFile() {
        return imageFile;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
