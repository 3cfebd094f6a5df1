/*
 * Keeps an ordered list of points and turns it into an open path of straight segments, which is
 * filled and then stroked on a canvas. onMove shifts the points in place and onRefresh rebuilds
 * the shared path from them; draw builds the path on first use.
 */
package com.rendarix.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

public class PolylineElement extends SvgElement {

    private ArrayList<PointF> points = new ArrayList<PointF>();

    @Override
    public void draw(Canvas canvas) {

        if (!isSelectable()) {
            return;
        }

        if (path == null) {
            onRefresh();
        }

        // Fill goes down first so the stroke is painted over it; either paint may be null and is
        // then skipped.
        Paint fillPaint = createFillPaint();
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }

        Paint strokePaint = createStrokePaint();
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgPolyline;
    }

    @Override
    public String getContent()
    {
        return null;
    }

    @Override
    public void onMove(float deltaX, float deltaY) {
        // Points are shifted in place, so anyone holding the list from getPoints sees the new
        // positions.
        for (PointF point : points) {
            point.x += deltaX;
            point.y += deltaY;
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // The first point starts the path and each later one adds a line; an empty list leaves an
        // empty path.
        boolean first = true;
        for (PointF point : getPoints()) {
            if (first) {
                path.moveTo(point.x, point.y);
                first = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }

        setPath(path);
    }

    /**
     * Only appends; the path shows the new point after the next onRefresh.
     */
    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement source) {
        super.copyFrom(source);

        PolylineElement element = (PolylineElement)source;
        // Points are copied one by one so moving this element never shifts the source's points.
        points = new ArrayList<PointF>();
        for (PointF point : element.getPoints()) {
            points.add(new PointF(point.x, point.y));
        }
    }
}
