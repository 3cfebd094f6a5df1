package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring of a transaction card: one arc segment per step, the finished ones filled. The colour
 * follows the status: in progress and done in the brand blue, canceled in red, disabled in grey.
 */
public class TransactionProgressView extends View {
    public enum Status {
        PROGRESS, DONE, CANCEL, DISABLE
    }

    private static final int COLOR_PROGRESS = 0xFF2D7FF9;
    private static final int COLOR_DONE = 0xFF2BB673;
    private static final int COLOR_CANCEL = 0xFFE5484D;
    private static final int COLOR_DISABLE = 0xFFB0B5BB;
    private static final int COLOR_TRACK = 0xFFE6E8EB;
    /** Degrees left empty between two segments. */
    private static final float GAP = 4f;

    private int maxNum = 1;
    private int progressNum;
    private float startAngle = -90f;
    private Status status = Status.PROGRESS;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public TransactionProgressView(Context context) {
        super(context);
        init();
    }

    public TransactionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The number of steps (segments); at least 1. */
    public void setMaxNum(int maxNum) {
        this.maxNum = Math.max(1, maxNum);
        invalidate();
    }

    /** The number of finished steps. */
    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    /** Where the first segment starts, in degrees (0 is three o'clock, -90 twelve o'clock). */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        float sweep = 360f / maxNum;
        float gap = maxNum > 1 ? GAP : 0f;
        for (int i = 0; i < maxNum; i++) {
            boolean done = status == Status.DONE || i < progressNum;
            paint.setColor(done ? colorOf(status) : COLOR_TRACK);
            canvas.drawArc(oval, startAngle + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }

    private static int colorOf(Status status) {
        switch (status) {
            case DONE:
                return COLOR_DONE;
            case CANCEL:
                return COLOR_CANCEL;
            case DISABLE:
                return COLOR_DISABLE;
            default:
                return COLOR_PROGRESS;
        }
    }
}
