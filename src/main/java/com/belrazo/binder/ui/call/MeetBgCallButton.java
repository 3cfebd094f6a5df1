/*
 * Call-screen button variant that looks up its icon, label and background children after inflation
 * and passes the enabled state straight to each of them. Any disabled look therefore comes from
 * how those children draw their own state, not from colour filters. The lookups in onFinishInflate
 * must happen before setEnabled, setIcon, setText or setTextColor, which use the children
 * directly.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class MeetBgCallButton extends FrameLayout {
    private ImageView iconView;
    private TextView textView;
    private View backgroundView;

    public MeetBgCallButton(Context context) {
        super(context);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        iconView = (ImageView) super.findViewById(R.id.image1);
        textView = (TextView) super.findViewById(R.id.text1);
        backgroundView = super.findViewById(R.id.background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        backgroundView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

    public void setText(int res) {
        textView.setText(res);
    }

    /**
     * An int colour replaces any colour state list, so the label keeps this one colour whether
     * enabled or not.
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
