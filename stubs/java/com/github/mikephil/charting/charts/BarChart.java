// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (no registry serves
// the library).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Each entry drawn as a bar from zero, centred on its x, with its value on it.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether values go just above the bars, rather than just inside their tops. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Whether each bar's full height is shaded behind it. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    @Override
    protected float xPadding() {
        return data.getBarWidth() / 2f;
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        boolean drawValues = valuesVisible();
        float halfWidth = data.getBarWidth() / 2f;
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            // phaseX is not applied, so animateX does not reveal the bars one after another as
            // MPAndroidChart's bar renderer does.
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = toPixelX(entry.getX() - halfWidth);
                float right = toPixelX(entry.getX() + halfWidth);
                float zero = toPixelY(Math.max(0f, yMin));
                float top = toPixelY(entry.getY() * phaseY);
                if (drawBarShadow) {
                    // A fixed gray; MPAndroidChart uses each data set's bar shadow color.
                    paint.setColor(0xFFE0E0E0);
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), paint);
                if (drawValues) {
                    float textY = drawValueAboveBar ? top - dp(3) : top - textPaint.ascent() + dp(3);
                    canvas.drawText(formatValue(entry.getY(), entry, s), (left + right) / 2f, textY, textPaint);
                }
            }
        }
    }
}
