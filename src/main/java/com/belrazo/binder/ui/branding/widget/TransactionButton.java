/*
 * Draws a rounded button whose look follows the style string and the enabled flag. The
 * constructors, setUIStyle and setEnabled each call applyStyle, which rebuilds the background and
 * text color from scratch, so the look tracks the latest style and state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A transaction step's action button. Its look follows the action's "style": "primary" (the
 * default) is filled with the branding color, "secondary" is outlined in it, and "danger" is
 * filled red.
 */
public class TransactionButton extends AppCompatButton {
    public static final String STYLE_PRIMARY = "primary";
    public static final String STYLE_SECONDARY = "secondary";
    public static final String STYLE_DANGER = "danger";

    /**
     * Names are compared without case, and any name other than secondary or danger draws like
     * primary.
     */
    private String uiStyle = STYLE_PRIMARY;

    public TransactionButton(Context context) {
        super(context);
        applyStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    public String getUIStyle() {
        return uiStyle;
    }

    public void setUIStyle(String style) {
        // A null or empty style resets to primary.
        uiStyle = style == null || style.isEmpty() ? STYLE_PRIMARY : style;
        applyStyle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyStyle();
    }

    private void applyStyle() {
        if (isInEditMode()) {
            return;
        }
        OrgBranding branding = OrgBranding.getInstance();
        int color = STYLE_DANGER.equalsIgnoreCase(uiStyle) ? Color.rgb(0xE5, 0x39, 0x35) : branding.getBrandingColor();
        // Disabled replaces the color for every style, danger included.
        if (!isEnabled()) {
            color = branding.getDisabledColor();
        }
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        if (STYLE_SECONDARY.equalsIgnoreCase(uiStyle)) {
            bg.setColor(Color.TRANSPARENT);
            // The outline is one dp, rounded to whole pixels and at least 1 px; density 2.75 gives
            // round(2.75) = 3 px.
            bg.setStroke(Math.max(1, Math.round(density)), color);
            setTextColor(color);
        } else {
            bg.setColor(color);
            // Filled styles use white text whatever the fill; the label does not use OrgBranding's
            // foreground color.
            setTextColor(Color.WHITE);
        }
        setBackground(bg);
    }
}
