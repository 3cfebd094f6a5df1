// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (no registry serves
// the library).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Each data set drawn as a line through circles at its points, in entry order.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        boolean drawValues = valuesVisible();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = toPixelX(entry.getX());
                float y = toPixelY(entry.getY() * phaseY);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            // Only the first colour is used for the whole line; MPAndroidChart draws each segment
            // in its own colour when a set has several.
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);

            float radius = dp(set.getCircleRadius());
            textPaint.setTextSize(dp(data.getValueTextSize()));
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = toPixelX(entry.getX());
                float y = toPixelY(entry.getY() * phaseY);
                // Circles are drawn at every point here; MPAndroidChart skips them for a set with
                // circle drawing turned off, a setting this stub does not have.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, radius / 2f, paint);
                }
                if (drawValues) {
                    canvas.drawText(formatValue(entry.getY(), entry, s), x, y - radius - dp(2), textPaint);
                }
            }
        }
    }
}
