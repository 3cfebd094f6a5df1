package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.sdk.R;

import org.json.JSONObject;

/**
 * The status label of a transaction: the display status's "text" on a rounded tag in the colour
 * it names ("color", e.g. "#2BB673"), or in the canceled or expired colour.
 */
public class TransactionStatusView2 extends AppCompatTextView {
    private static final int DEFAULT_COLOR = 0xFF2D7FF9;
    private static final int CANCELED_COLOR = 0xFFE5484D;
    private static final int EXPIRED_COLOR = 0xFFB0B5BB;

    public TransactionStatusView2(Context context) {
        super(context);
        init();
    }

    public TransactionStatusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 3, pad, pad / 3);
    }

    public void setStatus(JSONObject status) {
        if (status == null) {
            return;
        }
        setText(status.optString("text"));
        int color = DEFAULT_COLOR;
        String name = status.optString("color");
        if (!TextUtils.isEmpty(name)) {
            try {
                color = Color.parseColor(name);
            } catch (IllegalArgumentException e) {
                // an unknown colour keeps the default
            }
        }
        applyStyle(color);
    }

    /** The canceled colour; without a status text, "Process canceled" is shown. */
    public void setCanceledStyle() {
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.Process_canceled);
        }
        applyStyle(CANCELED_COLOR);
    }

    /** The expired colour; without a status text, "Expired" is shown. */
    public void setExpiredStyle() {
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.Expired);
        }
        applyStyle(EXPIRED_COLOR);
    }

    private void applyStyle(int color) {
        setTextColor(color);
        GradientDrawable tag = new GradientDrawable();
        tag.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        tag.setStroke(1, color);
        setBackground(tag);
    }
}
