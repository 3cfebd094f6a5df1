/*
 * Draws an annotation arrow as one path: the shaft from start to end, then the two head sides
 * meeting at the end. onRefresh rebuilds that path from the points and is called after every drag
 * or move, so the drawing follows the points. getContent writes the same geometry as an SVG
 * polyline, and copyFrom gives the copy its own points.
 */
package com.rendarix.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A line from startPoint to endPoint with an arrow head at the end. Until the end point is set
 * there is nothing to draw.
 */
public class ArrowLineElement extends SvgShapeElement {
    /**
     * The angle between the shaft and each side of the head.
     */
    private static final double HEAD_ANGLE = Math.toRadians(25);

    public PointF startPoint;
    public PointF endPoint;

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.ArrowLine;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgPolyline;
    }

    /** The two sides of the head, each as long as five stroke widths (at least 12). */
    private PointF[] head() {
        // Each side point is length back from the end, turned 25 degrees off the shaft; for a
        // shaft from (0,0) to (100,0) with stroke 2, length is 12 and the sides end near (89.1,
        // 5.1) and (89.1, -5.1).
        double angle = Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        float length = Math.max(12, getStrokeWidth() * 5);
        PointF left = new PointF((float) (endPoint.x - length * Math.cos(angle - HEAD_ANGLE)),
                (float) (endPoint.y - length * Math.sin(angle - HEAD_ANGLE)));
        PointF right = new PointF((float) (endPoint.x - length * Math.cos(angle + HEAD_ANGLE)),
                (float) (endPoint.y - length * Math.sin(angle + HEAD_ANGLE)));
        return new PointF[] {left, right};
    }

    @Override
    public void onRefresh() {
        // The path is reused and cleared instead of being created anew on each refresh.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        if (startPoint != null && endPoint != null) {
            path.moveTo(startPoint.x, startPoint.y);
            path.lineTo(endPoint.x, endPoint.y);
            PointF[] head = head();
            // The head is a second subpath, so there is no line from the shaft's end to the first
            // side point.
            path.moveTo(head[0].x, head[0].y);
            path.lineTo(endPoint.x, endPoint.y);
            path.lineTo(head[1].x, head[1].y);
        }
        // Set even when a point is missing, so the empty path replaces any earlier drawing.
        setPath(path);
    }

    @Override
    public List<PointF> getControlPoints() {
        List<PointF> points = new ArrayList<>();
        if (startPoint != null && endPoint != null) {
            // Copies, so a caller changing them does not move the line.
            points.add(new PointF(startPoint.x, startPoint.y));
            points.add(new PointF(endPoint.x, endPoint.y));
        }
        return points;
    }

    @Override
    public void dragHandle(float x, float y) {
        // A handle exactly on the start point moves the start; any other moves the end.
        if (selectedPoint.x == startPoint.x && selectedPoint.y == startPoint.y) {
            startPoint.set(x, y);
        } else {
            endPoint.set(x, y);
        }
        // The selected point follows the drag, so the next call still matches the same end.
        selectedPoint.set(x, y);
        onRefresh();
    }

    @Override
    public void onMove(float dx, float dy) {
        if (startPoint != null) {
            startPoint.offset(dx, dy);
        }
        if (endPoint != null) {
            endPoint.offset(dx, dy);
        }
        onRefresh();
    }

    @Override
    public String getContent() {
        if (startPoint == null || endPoint == null) {
            return "";
        }
        PointF[] head = head();
        // Five points, start, end, left side, end, right side, draw shaft and head as one
        // polyline; coordinates are cut to whole numbers.
        return String.format(Locale.US, "<polyline points=\"%d,%d %d,%d %d,%d %d,%d %d,%d\" ",
                (int) startPoint.x, (int) startPoint.y, (int) endPoint.x, (int) endPoint.y, (int) head[0].x,
                (int) head[0].y, (int) endPoint.x, (int) endPoint.y, (int) head[1].x, (int) head[1].y)
                + styleAttribute() + "/>";
    }

    @Override
    public void copyFrom(SvgElement toCopy) {
        super.copyFrom(toCopy);
        if (toCopy instanceof ArrowLineElement) {
            ArrowLineElement e = (ArrowLineElement) toCopy;
            // New PointF objects, so moving the copy leaves the source's points where they are.
            startPoint = e.startPoint == null ? null : new PointF(e.startPoint.x, e.startPoint.y);
            endPoint = e.endPoint == null ? null : new PointF(e.endPoint.x, e.endPoint.y);
        }
    }
}
