/*
 * startAnimator drives an integer animator whose value becomes current, the index of the lit dot.
 * onDraw paints that dot in the on colour and the other two in the off colour. onMeasure asks for
 * 40 by 12 dp, and detaching from the window cancels the animator.
 */
package com.belrazo.binder.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three dots that light up in turn while a transaction step is being processed.
 */
public class ProcessingView extends View {
    private static final int COLOR_ON = 0xFF2D7FF9;
    private static final int COLOR_OFF = 0xFFE6E8EB;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int current;

    public ProcessingView(Context context) {
        super(context);
    }

    public ProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the dots (again from the first); they stop when the view leaves the window. */
    public void startAnimator() {
        // Cancels any running animator so a restart never leaves two updating current.
        stopAnimator();
        // A linear run from 0 to 3 over 900 ms yields 0, 1 and 2 for about 300 ms each; 3 appears
        // only at the very end of a cycle.
        animator = ValueAnimator.ofInt(0, 3);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Clamps that final 3 to 2, so only the three dot indices occur.
                int value = Math.min(2, (Integer) animation.getAnimatedValue());
                // Redraws only when the lit dot changes, about three times a cycle rather than
                // every frame.
                if (value != current) {
                    current = value;
                    invalidate();
                }
            }
        });
        animator.start();
    }

    /**
     * current is left as it is; the next animator's first frame sets it back to 0.
     */
    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 40x12 dp (80x24 px at density 2); resolveSize gives way to an exact or smaller
        // limit from the parent.
        setMeasuredDimension(resolveSize((int) (40 * d), widthMeasureSpec), resolveSize((int) (12 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 80x24 px the radius is min(12, 10) = 10 and the step is 26.67, so the centres fall at
        // 13.3, 40 and 66.7, leaving about 6.7 px between dots.
        float r = Math.min(getHeight() / 2f, getWidth() / 8f);
        float step = getWidth() / 3f;
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == current ? COLOR_ON : COLOR_OFF);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, r, paint);
        }
    }
}
