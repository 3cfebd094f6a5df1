package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.belrazo.sdk.R;

/**
 * The first-time tip shown once in a bubble popup next to the chat's add button: it tells the user
 * that files, pages and other content can be shared into the conversation from there.
 */
public class FteBubble extends BubbleLinearLayout {
    public FteBubble(Context context) {
        this(context, null);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(context);
        tip.setText(R.string.Share_content_tip);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
