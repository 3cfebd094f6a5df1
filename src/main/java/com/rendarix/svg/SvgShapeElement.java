package com.rendarix.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A shape drawn as one stroked path. By default the path runs through the points added with
 * setPoint, as a pen stroke does; shapes with a geometry of their own build their path in
 * onRefresh instead.
 */
public abstract class SvgShapeElement extends SvgElement {
    protected List<PointF> points = new ArrayList<>();

    /** Continues the stroke to the point. */
    public void setPoint(float x, float y) {
        points.add(new PointF(x, y));
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        setPath(path);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (path == null) {
            onRefresh();
        }
        Paint fill = createFillPaint();
        if (fill != null) {
            canvas.drawPath(path, fill);
        }
        Paint stroke = createStrokePaint();
        if (stroke != null) {
            stroke.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path, stroke);
        }
    }

    @Override
    public void onMove(float dx, float dy) {
        for (PointF p : points) {
            p.offset(dx, dy);
        }
        onRefresh();
    }

    /** The style attribute of the shape: stroke, its width and opacity, and the fill. */
    protected String styleAttribute() {
        String fill = getFillColor() == null ? "none" : Style.toCssColor(getFillColor());
        return String.format(Locale.US, "style=\"stroke:%s;stroke-width:%d;stroke-opacity:%.2f;fill:%s\"",
                Style.toCssColor(getStrokeColor()), (int) getStrokeWidth(), getAlpha() / 255f, fill);
    }

    @Override
    public String getContent() {
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            d.append(i == 0 ? "M" : " L").append(String.format(Locale.US, "%d %d", (int) p.x, (int) p.y));
        }
        return "<path d=\"" + d + "\" " + styleAttribute() + "/>";
    }

    @Override
    public void copyFrom(SvgElement toCopy) {
        super.copyFrom(toCopy);
        if (toCopy instanceof SvgShapeElement) {
            points = new ArrayList<>();
            for (PointF p : ((SvgShapeElement) toCopy).points) {
                points.add(new PointF(p.x, p.y));
            }
        }
    }
}
