/*
 * Models an SVG rectangle with position, size and corner radii, and keeps a rounded-rectangle path
 * in step with them for drawing, moving and corner dragging. onRefresh derives a clamped corner
 * radius from rx and the shorter side, and getContent writes the same radius into an SVG rect tag
 * whose style attribute comes from getTagName. Scaling, moving and copying act on the six geometry
 * fields, and drawContent strokes the path only.
 */
package com.rendarix.svg;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class RectElement extends SvgElement {

    /**
     * rect element X
     */
    private float x;
    /**
     * rect element Y
     */
    private float y;
    /**
     * rect element WIDTH
     */
    private float width;
    /**
     * rect element height
     */
    private float height;
    /**
     * rx attribute of rect
     */
    private float rx;
    /**
     * ry attribute of rect
     */
    private float ry;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    @Override
    public List<PointF> getControlPoints() {
        List<PointF> points = new ArrayList<PointF>();

        points.add(new PointF(x, y));
        points.add(new PointF(x, y + height));
        points.add(new PointF(x + width, y));
        points.add(new PointF(x + width, y + height));

        return points;
    }

    public void setRy(float ry) {
        this.ry = ry;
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

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Rect;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgRect;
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
        //left &bottom
        else if (selectedPoint.x == this.x && selectedPoint.y == this.y + height) {
            // Bottom-left keeps y and the right edge fixed: height grows by the downward move and
            // width by the leftward one.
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
        // The selected point follows the drag so the next call still matches the moved corner.
        selectedPoint.x = x;
        selectedPoint.y = y;
    }

    @Override
    public void applyScale(float ratio) {
        super.applyScale(ratio);

        // Geometry is scaled after the base class, with rx and ry scaled alongside so corners keep
        // their proportion.
        this.x *= ratio;
        this.y *= ratio;
        this.rx *= ratio;
        this.ry *= ratio;
        this.width *= ratio;
        this.height *= ratio;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement source) {
        super.copyFrom(source);

        RectElement e = (RectElement) source;
        this.x = e.x;
        this.y = e.y;
        this.width = e.width;
        this.height = e.height;
        this.rx = e.rx;
        this.ry = e.ry;
    }


    @Override
    public String getTagName() {

        StringBuffer tagName = new StringBuffer();

        // A missing color becomes "none"; a present one is reduced to rgb() of its red, green and
        // blue parts, dropping its alpha.
        String strokeColor = "none";
        if(getStrokeColor() != null) {
            int red = Color.red(getStrokeColor());
            int green = Color.green(getStrokeColor());
            int blue = Color.blue(getStrokeColor());
            strokeColor = String.format (Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        String fillColor = "none";
        if(getFillColor() != null) {
            int red = Color.red(getFillColor());
            int green = Color.green(getFillColor());
            int blue = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        // Opacity is alpha divided by 255 printed with %f, so alpha 255 gives 1.000000; the stroke
        // width is truncated to an int and also used as the miter limit, and the join is always
        // round.
        tagName.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor,
                strokeColor,
                this.getAlpha()*1.0/255.0,
                (int)getStrokeWidth(),
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
                "round",
                (int)getStrokeWidth()));
        return tagName.toString();
    }

    @Override
    public void drawContent(Canvas canvas) {

        if (!isSelectable()) {
            return;
        }

        if (path == null) {
            onRefresh();
        }

        Paint strokePaint = createStrokePaint();
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public String getContent() {

        RectF rect = new RectF();
        rect.top = getY();
        rect.bottom = getY() + getHeight();
        rect.left = getX();
        rect.right = getX() + getWidth();
        float minWidth = Math.min(rect.height(), rect.width());
        float radius = getRx();
        // The radius is rx capped at one less than half the shorter side and never below zero; for
        // width 100, height 20 and rx 15 it is min(15, 9) = 9.
        radius = Math.min(getRx(), -1 + minWidth / 2);
        if (radius <= 0) radius = 0;
        // Radius attributes are written only when rx or ry is non-zero, and both carry the clamped
        // rx value; all numbers are truncated to ints.
        if (rx == 0 && ry == 0)
            return String.format(Locale.US, "<rect x=\"%d\" y=\"%d\" " +
                            " width=\"%d\" height=\"%d\" %s/>",
                    (int) x,
                    (int) y,
                    (int) width,
                    (int) height,
                    this.getTagName());
        else
            return String.format(Locale.US, "<rect x=\"%d\" y=\"%d\"" + " " +
                            "rx=\"%d\" ry=\"%d\" " +
                            " width=\"%d\" height=\"%d\" %s/>",
                    (int) x,
                    (int) y,
                    (int) radius,
                    (int) radius,
                    (int) width,
                    (int) height,
                    this.getTagName());
    }

    @Override
    public void onMove(float deltaX, float deltaY) {
        // Only the origin moves; size and radii stay, and the path is rebuilt at once.
        x += deltaX;
        y += deltaY;
        onRefresh();
    }

    @Override
    public void onRefresh() {

        // The same Path object is reused via rewind, and the clamped radius matches getContent so
        // drawing and export agree.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        RectF rect = new RectF();
        rect.top = getY();
        rect.bottom = getY() + getHeight();
        rect.left = getX();
        rect.right = getX() + getWidth();
        float minWidth = Math.min(rect.height(), rect.width());
        float radius = getRx();
        radius = Math.min(getRx(), -1 + minWidth / 2);
        if (radius <= 0)
            radius = 0;
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        setPath(path);
    }

    public float getHeight() {
        return height;
    }

    public float getRx() {
        return rx;
    }

    public float getRy() {
        return ry;
    }

    public float getWidth() {
        return width;
    }
}
