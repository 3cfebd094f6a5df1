/*
 * Stacks a centred icon and a corner badge in one FrameLayout. The badge starts hidden, and only
 * setNumber changes its text and visibility. setIndicatorIcon swaps the icon on its own.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An icon with a red badge at its top right that shows a count (e.g. unread chat messages); the
 * badge is hidden at 0 and shows "99+" above 99.
 */
public class Indicator extends FrameLayout {
    private final ImageView iconView;
    private final TextView badgeView;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(10);
        badgeView.setGravity(Gravity.CENTER);
        // 3 dp turned into pixels by the screen density, so at density 2 the badge gets 6 px on
        // each side; the vertical padding stays 0, so its height follows the text.
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        badgeView.setPadding(pad, 0, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFE5484D);
        // An 8 dp corner radius scaled the same way, for example 16 px at density 2.
        bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        badgeView.setBackground(bg);
        badgeView.setVisibility(GONE);
        // Added after the icon, so the FrameLayout draws it on top of the icon.
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setIndicatorIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setNumber(int number) {
        // Zero and negative counts both hide the badge; its old text is kept but not shown.
        if (number <= 0) {
            badgeView.setVisibility(GONE);
        } else {
            // For example, 7 shows "7" and 100 shows "99+".
            badgeView.setText(number > 99 ? "99+" : String.valueOf(number));
            badgeView.setVisibility(VISIBLE);
        }
    }
}
