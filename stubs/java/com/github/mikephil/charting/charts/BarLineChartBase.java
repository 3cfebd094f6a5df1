// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (no registry
// serves the library).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.TreeSet;

/**
 * The base of charts with an x axis and value axes. A plain form: it maps the data's range onto the
 * drawing area, draws the value labels of the enabled value axes, an x label at each x value of the
 * data, and the grid lines; the subclass draws the series. Values are all drawn against the left
 * axis' scale.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;
    /** The drawing area and value ranges of the last draw, used to place taps. */
    protected final RectF content = new RectF();
    protected float xMin;
    protected float xMax;
    protected float yMin;
    protected float yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** Values are drawn on the entries only while there are at most this many. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
        invalidate();
    }

    protected boolean valuesVisible() {
        int count = 0;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            count += set.getEntryCount();
        }
        // Values still show when the entry count equals the maximum; MPAndroidChart requires fewer
        // entries than the maximum, scaled by the zoom.
        return count <= maxVisibleValueCount;
    }

    // Dragging, scaling and pinch zoom are not part of this plain form; the settings are accepted.

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Extra room on each side of the x range, in x units; bars need half a bar. */
    protected float xPadding() {
        return 0f;
    }

    protected float toPixelX(float x) {
        float range = xMax - xMin;
        return range == 0 ? content.centerX() : content.left + (x - xMin) / range * content.width();
    }

    protected float toPixelY(float y) {
        float range = yMax - yMin;
        return range == 0 ? content.centerY() : content.bottom - (y - yMin) / range * content.height();
    }

    private String axisLabel(AxisBase axis, float value) {
        IAxisValueFormatter formatter = axis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, axis) : formatNumber(value);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        xMin = data.getXMin() - xPadding();
        xMax = data.getXMax() + xPadding();
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        yMax = Math.max(data.getYMax(), yMin);
        yMax += (yMax - yMin) * axisLeft.getSpaceTop() / 100f;
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }

        content.set(area);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        float labelHeight = textPaint.getFontSpacing();
        if (axisLeft.isEnabled() && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            content.left += textPaint.measureText(axisLabel(axisLeft, yMax)) + dp(6);
        }
        if (axisRight.isEnabled() && axisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            content.right -= textPaint.measureText(axisLabel(axisRight, yMax)) + dp(6);
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                content.bottom -= textPaint.getFontSpacing() + dp(4);
            } else {
                content.top += textPaint.getFontSpacing() + dp(4);
            }
        }
        content.top += labelHeight / 2f;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        drawValueAxis(canvas, axisLeft, true);
        drawValueAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        drawSeries(canvas);
    }

    private void drawValueAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = axis.getLabelCount();
        // Labels are spread evenly from yMin to yMax; MPAndroidChart rounds the interval to a
        // readable step and places labels on its multiples.
        float step = (yMax - yMin) / (count - 1);
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) {
            step = axis.getGranularity();
            count = (int) ((yMax - yMin) / step) + 1;
        }
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        textPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = left ? content.left + (outside ? -dp(4) : dp(4)) : content.right + (outside ? dp(4) : -dp(4));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        for (int i = 0; i < count; i++) {
            float value = yMin + step * i;
            float y = toPixelY(value);
            canvas.drawText(axisLabel(axis, value), textX, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFD0D0D0);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(0xFF808080);
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    /** Labels each x value that has an entry, through the axis' formatter. */
    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        // MPAndroidChart places x labels at intervals it computes from the axis' label count, not
        // at each entry's x.
        TreeSet<Float> xs = new TreeSet<>();
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                xs.add(set.getEntryForIndex(i).getX());
            }
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float textY = bottom ? content.bottom + dp(2) - textPaint.ascent() : content.top - dp(2) - textPaint.descent();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        for (float x : xs) {
            float px = toPixelX(x);
            canvas.drawText(axisLabel(xAxis, x), px, textY, textPaint);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFD0D0D0);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(0xFF808080);
            float y = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }

    /** Draws the data sets into content, using toPixelX and toPixelY. */
    protected abstract void drawSeries(Canvas canvas);

    /** The entry whose x is nearest the tap. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                // Every tap picks the nearest entry, however far away; MPAndroidChart returns none
                // beyond its maximum highlight distance.
                float distance = Math.abs(toPixelX(entry.getX()) - x) + Math.abs(toPixelY(entry.getY()) - y) / 4f;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(entry.getX(), entry.getY(), s);
                }
            }
        }
        return best;
    }
}
