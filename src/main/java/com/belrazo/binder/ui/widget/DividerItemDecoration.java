/*
 * Reserves a strip under each qualifying row in getItemOffsets and paints the divider into that
 * strip in onDraw. Both call hasDivider, so the space and the drawing always agree row by row. A
 * null divider gives neither space nor drawing.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider under the rows of a vertical list. The listener decides row by row whether it
 * gets one; without a listener every row does.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private OnDividerListener onDividerListener;

    /** divider null: the theme's list divider. */
    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            // The theme's listDivider can itself be null, which turns the decoration off.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        this.divider = divider;
    }

    public void setOnDividerListener(OnDividerListener listener) {
        onDividerListener = listener;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // Views with no adapter position, such as rows being removed, get no divider.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (onDividerListener == null) {
            return true;
        }
        // Without an adapter the listener receives NO_ID.
        long itemId = parent.getAdapter() != null ? parent.getAdapter().getItemId(position) : RecyclerView.NO_ID;
        return onDividerListener.isDividerEnabled(parent, position, itemId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null && hasDivider(parent, view)) {
            // At least 1px, because drawables without an intrinsic height (which report -1) would
            // otherwise get no space.
            outRect.set(0, 0, 0, Math.max(1, divider.getIntrinsicHeight()));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Dividers span the list's width inside its padding and ignore the rows' own side margins.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The reserved strip starts below the row's bottom margin, which is where the divider
            // is drawn.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + Math.max(1, divider.getIntrinsicHeight()));
            divider.draw(c);
        }
    }

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView recyclerView, int position, long itemId);
    }
}
