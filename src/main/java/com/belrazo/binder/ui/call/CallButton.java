/*
 * Call-screen button that finds its icon, label and background children once inflation finishes
 * and greys them out when disabled. setEnabled multiplies the background drawable and the icon by
 * a shared disabled colour and toggles the label's own enabled state, and enabling clears those
 * filters again. The child lookups in onFinishInflate must run before setEnabled, setIcon or
 * setText, which use the children without null checks.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class CallButton extends FrameLayout {
    /**
     * Static, so every instance shares one value, and each inflation reads it from resources
     * again.
     */
    private static int disabledColor;

    private ImageView iconView;
    private TextView textView;
    private View backgroundView;

    public CallButton(Context context) {
        super(context);
    }

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        disabledColor = getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        iconView = (ImageView) super.findViewById(R.id.image1);
        textView = (TextView) super.findViewById(R.id.text1);
        backgroundView = super.findViewById(R.id.background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        Drawable drawable = backgroundView.getBackground();
        if (drawable != null) {
            if (enabled) {
                // A null filter removes the earlier tint, which brings back the drawable's own
                // colours.
                drawable.setColorFilter(null);
            } else {
                drawable.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        if (enabled) {
            iconView.setColorFilter(null);
        } else {
            iconView.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        }
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

    public void setText(int res) {
        textView.setText(res);
    }
}
