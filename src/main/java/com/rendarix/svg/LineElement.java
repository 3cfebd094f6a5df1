/*
 * Holds a straight segment as two endpoints, draws it as a two-point path and writes it out as an
 * SVG line tag. While an end coordinate is still zero, setting the start also sets that end, so a
 * line given only a start begins as a zero-length segment at that point. A handle drag moves the
 * endpoint that the selected point exactly matches. A move shifts both ends by the same offset.
 */
package com.rendarix.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A straight line from (startX, startY) to (endX, endY); its ends are its handles.
 */
public class LineElement extends SvgShapeElement {
    protected float startX;
    protected float startY;
    protected float endX;
    protected float endY;

    public void setStartX(float startX) {
        this.startX = startX;
        // Call order matters only while endX is zero: setStartX(15) then gives endX 15, but if
        // setEndX(40) ran first, endX stays 40.
        this.endX = this.endX == 0 ? startX : this.endX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
        this.endY = this.endY == 0 ? startY : this.endY;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Line;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgLine;
    }

    @Override
    public void onRefresh() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        setPath(path);
    }

    @Override
    public List<PointF> getControlPoints() {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(startX, startY));
        points.add(new PointF(endX, endY));
        return points;
    }

    /** Moves the end whose handle was hit to the point. */
    @Override
    public void dragHandle(float x, float y) {
        // Matches the start by exact float equality. Any other selected point moves the end, and
        // when both ends coincide, the start moves.
        if (selectedPoint.x == startX && selectedPoint.y == startY) {
            startX = x;
            startY = y;
        } else {
            endX = x;
            endY = y;
        }
        // Keeping the selected point on the moved end lets the equality test above find the same
        // end again on the next drag event.
        selectedPoint.set(x, y);
        onRefresh();
    }

    @Override
    public void onMove(float dx, float dy) {
        startX += dx;
        startY += dy;
        endX += dx;
        endY += dy;
        onRefresh();
    }

    @Override
    public String getContent() {
        // Coordinates are truncated to whole numbers, so 3.7 is written as 3.
        return String.format(Locale.US, "<line x1=\"%d\" y1=\"%d\" x2=\"%d\" y2=\"%d\" ", (int) startX,
                (int) startY, (int) endX, (int) endY) + styleAttribute() + "/>";
    }

    @Override
    public void copyFrom(SvgElement toCopy) {
        super.copyFrom(toCopy);
        if (toCopy instanceof LineElement) {
            LineElement e = (LineElement) toCopy;
            startX = e.startX;
            startY = e.startY;
            endX = e.endX;
            endY = e.endY;
        }
    }
}
