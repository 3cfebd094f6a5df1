/*
 * startRipple runs a repeating animator from 0 to 1 and stores its value in phase, which onDraw
 * turns into three filled circles, each a third of a cycle apart. stopRipple cancels the animator,
 * resets phase and redraws. Detaching from the window calls stopRipple, so the animator does not
 * outlive the view.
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
 * Rings that spread out from the centre and fade, behind the peer's avatar while a call rings.
 */
public class MXRippleView extends View {
    private static final int RING_COUNT = 3;
    private static final int COLOR = 0xFFFFFFFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public MXRippleView(Context context) {
        super(context);
    }

    public MXRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRipple() {
        // Cancels any earlier animator first, so two animators never write phase at once.
        stopRipple();
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Each cycle lasts 2400 ms; with three rings a third apart, a new ring leaves the centre
        // every 800 ms.
        animator.setDuration(2400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        // The redraw runs with animator null, so onDraw draws nothing and the rings vanish.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null animator means stopped, so nothing is drawn.
        if (animator == null) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < RING_COUNT; i++) {
            // Each ring's progress is shifted by i/3 and wrapped into 0..1. At phase 0.25 the
            // rings are at 0.25, 0.583 and 0.917, and the first has radius max/4 and alpha
            // (int)(90*0.75)=67.
            float p = (phase + i / (float) RING_COUNT) % 1f;
            paint.setColor(COLOR);
            // Set after setColor, because setColor also replaces the alpha with the colour's own.
            paint.setAlpha((int) (90 * (1f - p)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * p, paint);
        }
    }
}
