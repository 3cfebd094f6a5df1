// Stand-in for BubbleView's com.cpiz.android.bubbleview.BubbleLinearLayout (no registry serves the
// library).
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn as a rounded bubble with an arrow on one side, pointing at the centre of its
 * target view. The bubble is white; the layout's padding keeps the children clear of the arrow.
 */
public class BubbleLinearLayout extends LinearLayout implements BubbleStyle {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize;
    private final float cornerRadius;
    private ArrowDirection arrowDirection = ArrowDirection.None;
    private View arrowTo;

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Arrow size (8dp), corner radius (6dp) and the white fill are fixed in this stub.
        // BubbleView's own layout reads its arrow, corner and colour settings from its bb_ XML
        // attributes, and this stub ignores those attributes.
        arrowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        invalidate();
    }

    @Override
    public void setArrowTo(View targetView) {
        arrowTo = targetView;
        invalidate();
    }

    /** Where along its side the arrow sits: at the target's centre, kept clear of the corners. */
    private float arrowCenter(boolean horizontalSide) {
        float length = horizontalSide ? getWidth() : getHeight();
        float center = length / 2f;
        if (arrowTo != null) {
            int[] mine = new int[2];
            int[] target = new int[2];
            getLocationOnScreen(mine);
            arrowTo.getLocationOnScreen(target);
            center = horizontalSide
                    ? target[0] + arrowTo.getWidth() / 2f - mine[0]
                    : target[1] + arrowTo.getHeight() / 2f - mine[1];
        }
        float min = cornerRadius + arrowSize;
        return Math.max(min, Math.min(length - min, center));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float a = arrowSize;
        RectF body = new RectF(0, 0, getWidth(), getHeight());
        switch (arrowDirection) {
            case Left: body.left += a; break;
            case Up: body.top += a; break;
            case Right: body.right -= a; break;
            case Down: body.bottom -= a; break;
            default: break;
        }
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        if (arrowDirection != ArrowDirection.None) {
            boolean horizontalSide = arrowDirection == ArrowDirection.Up || arrowDirection == ArrowDirection.Down;
            float c = arrowCenter(horizontalSide);
            Path arrow = new Path();
            switch (arrowDirection) {
                case Left:
                    arrow.moveTo(body.left, c - a);
                    arrow.lineTo(0, c);
                    arrow.lineTo(body.left, c + a);
                    break;
                case Up:
                    arrow.moveTo(c - a, body.top);
                    arrow.lineTo(c, 0);
                    arrow.lineTo(c + a, body.top);
                    break;
                case Right:
                    arrow.moveTo(body.right, c - a);
                    arrow.lineTo(getWidth(), c);
                    arrow.lineTo(body.right, c + a);
                    break;
                default:
                    arrow.moveTo(c - a, body.bottom);
                    arrow.lineTo(c, getHeight());
                    arrow.lineTo(c + a, body.bottom);
                    break;
            }
            arrow.close();
            path.op(arrow, Path.Op.UNION);
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
