/*
 * Keeps an ellipse as a centre and two radii, turns them into a closed oval path on each refresh,
 * and writes them out as an SVG ellipse tag. The setters only store values, so the path reflects
 * them only after the next onRefresh. Dragging a corner handle keeps the diagonally opposite
 * corner fixed and derives a new centre and new radii from the two corners. Moving shifts only the
 * centre, and the radii stay the same.
 */
package com.rendarix.svg;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ellipse given by its centre and its two radii; the corners of its box are its handles.
 */
public class EllipseElement extends SvgShapeElement {
    private float centerX;
    private float centerY;
    private float radiusX;
    private float radiusY;

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
    }

    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Ellipse;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgEllipse;
    }

    @Override
    public void onRefresh() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // The oval fits the box centre ± radius; centre (50,40) with radii (20,10) gives the
        // rectangle 30,30 to 70,50, traced clockwise.
        path.addOval(new RectF(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY),
                Path.Direction.CW);
        setPath(path);
    }

    @Override
    public List<PointF> getControlPoints() {
        // Handles come in this order: left-top, left-bottom, right-top, right-bottom, which are
        // the same four corners that the oval is fitted into.
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(centerX - radiusX, centerY - radiusY));
        points.add(new PointF(centerX - radiusX, centerY + radiusY));
        points.add(new PointF(centerX + radiusX, centerY - radiusY));
        points.add(new PointF(centerX + radiusX, centerY + radiusY));
        return points;
    }

    /** The hit corner follows the point; the opposite one stays. */
    @Override
    public void dragHandle(float x, float y) {
        // Picks the corner opposite the grabbed one by which side of the centre the grabbed point
        // lies on. With centre (50,40), radii (20,10) and the handle at (30,30) dragged to
        // (20,25), the fixed corner is (70,50), giving centre (45,37.5) and radii (25,12.5).
        float fixedX = selectedPoint.x < centerX ? centerX + radiusX : centerX - radiusX;
        float fixedY = selectedPoint.y < centerY ? centerY + radiusY : centerY - radiusY;
        centerX = (fixedX + x) / 2;
        centerY = (fixedY + y) / 2;
        // The abs keeps the radii non-negative when the drag crosses the fixed corner, which flips
        // the box instead of inverting it.
        radiusX = Math.abs(fixedX - x) / 2;
        radiusY = Math.abs(fixedY - y) / 2;
        // The next drag event compares this point with the new centre, so it has to follow the
        // finger or the wrong corner would be held fixed.
        selectedPoint.set(x, y);
        onRefresh();
    }

    @Override
    public void onMove(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        onRefresh();
    }

    @Override
    public String getContent() {
        // The casts truncate toward zero (12.9 becomes 12), so the written geometry drops
        // fractions that the drawn path keeps.
        return String.format(Locale.US, "<ellipse cx=\"%d\" cy=\"%d\" rx=\"%d\" ry=\"%d\" ", (int) centerX,
                (int) centerY, (int) radiusX, (int) radiusY) + styleAttribute() + "/>";
    }

    @Override
    public void copyFrom(SvgElement toCopy) {
        super.copyFrom(toCopy);
        if (toCopy instanceof EllipseElement) {
            EllipseElement e = (EllipseElement) toCopy;
            centerX = e.centerX;
            centerY = e.centerY;
            radiusX = e.radiusX;
            radiusY = e.radiusY;
        }
    }
}
