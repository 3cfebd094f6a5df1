/*
 * Draws a ring chart: each ChartPortion becomes a ring segment whose sweep is its rounded
 * percentage of its own total, and the segments are laid end to end clockwise from the top. The
 * view is a square of twice the styleable radius. The ring rectangles are computed once in the
 * constructor as fractions of that radius. When selected, the centre disc is filled light gray.
 * Setting new portions or changing the selection triggers a redraw.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.call.ui.ChartPortion;

import com.evrizo.mobile.android.R;

import java.util.ArrayList;

public class DonutChart extends View {

  /**
   * Read once in the constructor. All rectangles and the measured size come from it.
   */
  private float radius;
  RectF outerRect;
  RectF innerRect;
  RectF selectedOvalRect;
  RectF outlineRect;

  Paint shadowPaint;
  Path arcPath;
  Path path;
  private ArrayList<ChartPortion> chartPortions = null;
  Paint fillPaint;
  boolean selected=false;

  public DonutChart(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutChart, 0, 0);
    try {
      // Index 0 of the DonutChart styleable, defaulting to 20 px.
      radius = a.getDimension(0, 20.0f);
    } finally {
      a.recycle();
    }

    fillPaint = new Paint();
    fillPaint.setDither(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setStrokeJoin(Paint.Join.ROUND);
    fillPaint.setStrokeCap(Paint.Cap.ROUND);
    fillPaint.setAntiAlias(true);
    fillPaint.setStrokeWidth(radius / 14);

    shadowPaint = new Paint();
    shadowPaint.setColor(0xF0000000);
    shadowPaint.setStyle(Paint.Style.STROKE);
    shadowPaint.setAntiAlias(true);
    shadowPaint.setStrokeWidth(6);
    shadowPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID));

    path = new Path();
    outerRect = new RectF();
    innerRect = new RectF();
    outlineRect = new RectF();
    selectedOvalRect = new RectF();

    // With a radius of 100, the bounds are outline 1.9–198.1, outer 3.8–196.2, inner 19.8–180.2
    // and selected 24.8–175.2, which gives a ring 16 px thick.
    float outlineInset = radius * 0.019f;
    float outlineEnd = radius * 2.0f - outlineInset;
    outlineRect.set(outlineInset, outlineInset, outlineEnd, outlineEnd);

    float outerInset = radius * 0.038f;
    float outerEnd = radius * 2.0f - outerInset;
    outerRect.set(outerInset, outerInset, outerEnd, outerEnd);

    float innerInset = radius * 0.198f;
    float innerEnd = radius * 2.0f - innerInset;
    innerRect.set(innerInset, innerInset, innerEnd, innerEnd);

    float selectedInset = radius * 0.248f;
    float selectedEnd = radius * 2.0f - selectedInset;
    selectedOvalRect.set(selectedInset, selectedInset, selectedEnd, selectedEnd);

  }

  /**
   * The outer arc is traced forward and the inner arc backward, then the path is closed, which
   * gives a filled ring segment between the two ovals.
   */
  public void drawArc(Canvas canvas, Paint paint, float startAngle, float sweepAngle) {
    this.arcPath = new Path();
    this.arcPath.reset();
    this.arcPath.arcTo(this.outerRect, startAngle, sweepAngle, false);
    this.arcPath.arcTo(this.innerRect, startAngle + sweepAngle, -sweepAngle, false);
    this.arcPath.close();
    canvas.drawPath(this.arcPath, paint);
  }

  /**
   * Centred on the view at (radius, radius), spreading from 60% to 95% of radius − 5. The shader
   * replaces the paint's colour, and equal colours give a flat fill.
   */
  public void setGradient(int c1, int c2) {
    RadialGradient gradient =
      new RadialGradient(radius, radius, radius - 5, new int[] {c1, c2},
        new float[] {0.6f, 0.95f}, Shader.TileMode.CLAMP);
    fillPaint.setShader(gradient);
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Android canvas angles run clockwise from 3 o'clock, so 270° is 12 o'clock.
    float clockwiseAngle = 270;

    if (chartPortions != null) {
      for (int i = 0; i < chartPortions.size(); i++) {
        ChartPortion cc = chartPortions.get(i);
        float sweepAngle = 0;
        float percentage;
        // Rounded to a whole percent: a value of 1 out of 4 gives 25, which is a 90° sweep.
        percentage = (Math.round(cc.getValue() * 100.0f / cc.getTotal()));
        // arcTo treats its sweep modulo 360, so a full 360° would draw nothing. 359.9° keeps a
        // complete ring visible.
        if (percentage == 100) {
          sweepAngle = (float) 359.9;
        } else {
          sweepAngle = (percentage * 3.6f);
        }

        setGradient(cc.getColor(), cc.getColor());
        this.drawArc(canvas, fillPaint, clockwiseAngle, sweepAngle);

        // The full sweep is carried over: 270 + 118.8 = 388.8, which wraps to 28.8.
        // Each segment starts where the previous one ended.
        clockwiseAngle = (clockwiseAngle + sweepAngle) % 360;
      }
    }

    // fill the inner circle when selected
    if(selected){
      setGradient(getContext().getColor(R.color.light_gray),getContext().getColor(R.color.light_gray));
      // Drawn after the segments so it sits on top. The selected oval is inset past the inner ring
      // edge, which leaves a gap around it.
      canvas.drawOval(selectedOvalRect, fillPaint);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int sizew, sizeh;

    // The cast applies before the multiplication: a radius of 20.6 gives 20 × 2 = 40.
    sizew = (int) radius * 2;
    sizeh = (int) radius * 2;

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int chosenWidth = sizew, chosenHeight = sizeh;

    // EXACTLY takes the parent's size, AT_MOST caps it at twice the radius, and UNSPECIFIED keeps
    // twice the radius.
    if (widthMode == MeasureSpec.EXACTLY) {
      chosenWidth = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      chosenWidth = Math.min(sizew, widthSize);
    }

    if (heightMode == MeasureSpec.EXACTLY) {
      chosenHeight = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      chosenHeight = Math.min(sizeh, heightSize);
    }

    setMeasuredDimension(chosenWidth, chosenHeight);
  }

  public void setChartPortions(ArrayList<ChartPortion> chartPortions) {
    // Keeps the given list reference. Changes to it show on the next redraw.
    this.chartPortions = chartPortions;
    invalidate();
  }

  @Override
  public void setSelected(boolean selected) {
    // Stores only this view's own flag, without calling View.setSelected, and redraws to show or
    // hide the filled centre.
    this.selected = selected;
    invalidate();
  }
}
