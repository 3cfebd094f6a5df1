package com.belrazo.binder.ui.pageview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * The page number of the action panel ("3 / 12"), with a marker when the page belongs to a file
 * of several pages (a group) that can be opened.
 */
public class PaginationView extends LinearLayout {
    private TextView textView;
    private ImageView groupIndicator;

    public PaginationView(Context context) {
        this(context, null);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(textView);
        groupIndicator = new ImageView(context);
        groupIndicator.setImageResource(R.drawable.pagination_group_indicator);
        groupIndicator.setVisibility(GONE);
        addView(groupIndicator);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showGroupIndicator(boolean show) {
        groupIndicator.setVisibility(show ? VISIBLE : GONE);
    }
}
