// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (no registry serves the
// library).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the chart views. A plain form: it keeps the data, draws the legend and the
 * description, leaves the rest of its area to the subclass, animates the drawing in, and tells its
 * listener which entry a tap picked. No dragging or zooming.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private final float[] extraOffsets = new float[4];
    /** How much of the data is drawn, 0 to 1, along x and y; below 1 while animating. */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.#");

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(T data) {
        this.data = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Call after changing the data's entries. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Clears the selection; a null array means none. */
    public void highlightValues(Highlight[] highlights) {
        // The argument is ignored and nothing is ever drawn as highlighted; MPAndroidChart stores
        // the given highlights, draws them, and clears them on null.
        invalidate();
    }

    /** Extra room around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** Flinging is not part of this plain form; the setting is accepted. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /** Draws the data in from left to right over the given time. */
    public void animateX(int durationMillis) {
        animate(durationMillis, Easing.EasingOption.Linear, true);
    }

    /** Draws the data in from the bottom up over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing, false);
    }

    private void animate(int durationMillis, Easing.EasingOption easing, final boolean alongX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing == Easing.EasingOption.EaseInOutQuad
                ? new AccelerateDecelerateInterpolator() : new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (alongX) {
                    phaseX = (float) animation.getAnimatedValue();
                } else {
                    phaseY = (float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        // A second tap on the same entry selects it again here; MPAndroidChart's touch listener
        // instead clears the highlight and calls onNothingSelected when the tapped highlight
        // equals the last one.
        if (data == null || !highlightPerTapEnabled || selectionListener == null) {
            return;
        }
        Highlight highlight = getHighlightByTouchPoint(x, y);
        if (highlight == null) {
            selectionListener.onNothingSelected();
            return;
        }
        IDataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            if (entry.getX() == highlight.getX() && entry.getY() == highlight.getY()) {
                selectionListener.onValueSelected(entry, highlight);
                return;
            }
        }
        selectionListener.onNothingSelected();
    }

    /** The entry at a point of the view, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Draws the data into the area left after the legend and the description. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** One legend entry per data set; PieChart lists its slices instead. */
    protected List<LegendEntry> getLegendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            // Only each set's first color is shown; MPAndroidChart adds one legend entry per color
            // of a multi-color set, with the label on the last of them.
            entries.add(new LegendEntry(set.getLabel(), set.getColor(0)));
        }
        return entries;
    }

    protected static final class LegendEntry {
        final String label;
        final int color;

        LegendEntry(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    /** The text for a value, through the data's value formatter if it has one. */
    protected String formatValue(float value, Entry entry, int dataSetIndex) {
        IValueFormatter formatter = data.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, entry, dataSetIndex) : defaultFormat.format(value);
    }

    protected String formatNumber(float value) {
        return defaultFormat.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft() + dp(extraOffsets[0]), getPaddingTop() + dp(extraOffsets[1]),
                getWidth() - getPaddingRight() - dp(extraOffsets[2]), getHeight() - getPaddingBottom() - dp(extraOffsets[3]));
        // With no data this view stays blank; MPAndroidChart draws its no-data text instead.
        if (data == null) {
            return;
        }
        // The description's height is taken out of the area here and no x offset is applied;
        // MPAndroidChart draws it over the chart at its offsets without shrinking the content.
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setTextSize(dp(description.getTextSize()));
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), area.right, area.bottom - dp(description.getYOffset()), textPaint);
            area.bottom -= textPaint.getFontSpacing() + dp(description.getYOffset());
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, area);
        }
        drawData(canvas, area);
    }

    /** Draws the legend at its edge and, unless drawn inside, takes its room from the area. */
    private void drawLegend(Canvas canvas, RectF area) {
        List<LegendEntry> entries = getLegendEntries();
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(legend.getFormSize());
        float gap = dp(4);
        float lineHeight = Math.max(formSize, textPaint.getFontSpacing()) + dp(legend.getYEntrySpace());
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        boolean top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        boolean right = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;

        float widest = 0f;
        float rowWidth = 0f;
        for (LegendEntry entry : entries) {
            float width = formSize + gap + textPaint.measureText(entry.label == null ? "" : entry.label);
            widest = Math.max(widest, width);
            rowWidth += width + dp(legend.getXEntrySpace());
        }
        float blockWidth = vertical ? widest : rowWidth;
        float blockHeight = vertical ? lineHeight * entries.size() : lineHeight;
        float x = right ? area.right - blockWidth : area.left;
        float y = top ? area.top + dp(legend.getYOffset()) : area.bottom - blockHeight - dp(legend.getYOffset());

        for (LegendEntry entry : entries) {
            paint.setColor(entry.color);
            float centerY = y + lineHeight / 2f;
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(dp(2));
                canvas.drawLine(x, centerY, x + formSize, centerY, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, paint);
            }
            String label = entry.label == null ? "" : entry.label;
            canvas.drawText(label, x + formSize + gap, centerY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            if (vertical) {
                y += lineHeight;
            } else {
                x += formSize + gap + textPaint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }

        if (!legend.isDrawInsideEnabled()) {
            if (vertical) {
                if (right) {
                    area.right -= blockWidth + gap;
                } else {
                    area.left += blockWidth + gap;
                }
            } else if (top) {
                area.top += blockHeight + dp(legend.getYOffset());
            } else {
                area.bottom -= blockHeight + dp(legend.getYOffset());
            }
        }
    }
}
