/*
 * Draws soft shadows on a Canvas with gradients in a single color at three alpha levels.
 * drawArcShadow fills a pie wedge with a radial gradient that fades out over the given radius; for
 * a positive sweep it grows the oval outward and clips out the original wedge, so the shadow falls
 * only outside it. drawLinearShadow fills a rectangle with a vertical gradient. Both apply the
 * given matrix between save and restore, and both change the passed RectF in place, so callers
 * that reuse it must pass a copy. The gradient color and stop arrays are static, so all instances
 * share them and each call rewrites them.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {

    private final Path arcPath = new Path();
    private final Paint radialPaint, linearPaint;
    private final Paint clipPaint = new Paint();
    private final Paint colorPaint = new Paint();
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[]{0f, .5f, 1f};
    private static final int[] radialColors = new int[4];
    /**
     * The first stop stays 0 and the last stays 1, while the two middle stops are rewritten on
     * every drawArcShadow call.
     */
    private static final float[] radialStops = new float[]{0f, 0f, .5f, 1f};
    private int colorHigh;
    private int colorMid;
    private int colorLow;

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int color) {
        setColor(color);
        clipPaint.setColor(Color.TRANSPARENT);
        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(radialPaint);
    }

    public void drawArcShadow(Canvas canvas,
                              Matrix trans,
                              RectF oval,
                              int radius,
                              float startAngle,
                              float sweepAngle) {
        // A negative sweep draws an inner shadow, so the gradient runs the other way
        final boolean reverseColors = sweepAngle < 0;
        final Path path = arcPath;
        // For an inner shadow the path is not rebuilt and the oval is not grown, so the gradient
        // spans only the oval, getting darkest toward its edge.
        if (reverseColors) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = colorLow;
            radialColors[2] = colorMid;
            radialColors[3] = colorHigh;
        } else {
            path.rewind();
            path.moveTo(oval.centerX(), oval.centerY());
            path.arcTo(oval, startAngle, sweepAngle);
            path.close();
            // Grows the oval by radius on every side, so the gradient radius becomes the original
            // half-width plus radius.
            oval.inset(-radius, -radius);
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = colorHigh;
            radialColors[2] = colorMid;
            radialColors[3] = colorLow;
        }

        final float shadowRadius = oval.width() / 2;
        // A zero-width oval draws nothing; at this point the oval has already been grown for outer
        // shadows.
        if (shadowRadius <= 0f) return;

        // Example: a 100-wide oval with radius 10 grows to 120, so shadowRadius is 60 and offset
        // is 1 - 10/60 ≈ 0.833, which is exactly the original edge (50/60); stop 2 becomes ≈
        // 0.917.
        final float offset = 1f - (radius / shadowRadius);
        radialStops[1] = offset;
        radialStops[2] = offset + (1f - offset) / 2;

        final RadialGradient gradient = new RadialGradient(oval.centerX(),
                oval.centerY(),
                shadowRadius,
                radialColors,
                radialStops,
                Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);

        canvas.save();
        canvas.concat(trans);
        // Scales y by the oval's height-to-width ratio; for a square oval the ratio is 1 and
        // nothing changes.
        canvas.scale(1, oval.height() / oval.width());
        if (!reverseColors) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clipPaint);
        }
        // useCenter true fills a wedge from the center, which matches the wedge path clipped out
        // above.
        canvas.drawArc(oval, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    public void drawLinearShadow(Canvas canvas,
                                 Matrix trans,
                                 RectF rc,
                                 int radius) {
        // Moves the top edge up by radius and keeps the bottom; for example, top 50 and bottom 100
        // with radius 8 give top 42 and bottom 100.
        rc.bottom += radius;
        rc.offset(0, -radius);
        linearColors[0] = colorLow;
        linearColors[1] = colorMid;
        linearColors[2] = colorHigh;

        Shader shader = new LinearGradient(rc.left,
                rc.top,
                rc.left,
                rc.bottom,
                linearColors,
                linearStops,
                Shader.TileMode.CLAMP);
        linearPaint.setShader(shader);

        canvas.save();
        canvas.concat(trans);
        canvas.drawRect(rc, linearPaint);
        canvas.restore();
    }

    /**
     * The paint carries colorHigh, so a shape filled with it matches the darkest shadow shade.
     */
    public Paint getColorPaint() {
        return colorPaint;
    }

    public void setColor(int color) {
        this.colorHigh = ColorUtils.setAlphaComponent(color, 0x44);
        // Integer math: 0xFF * 8 / 100 = 2040 / 100 = 20, so the middle alpha is 20 of 255.
        this.colorMid = ColorUtils.setAlphaComponent(color, 0xFF * 8 / 100);
        this.colorLow = ColorUtils.setAlphaComponent(color, 0x00);
        colorPaint.setColor(this.colorHigh);
    }
}
