package decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel grey line under each row but the last, inset from the left and right edges by
 * the given amount (px).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int inset;
    private final Paint paint = new Paint();

    public DividerDecoration(int inset) {
        this.inset = inset;
        paint.setColor(0x1F000000);
        paint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawLine(left, y, right, y, paint);
        }
    }
}
