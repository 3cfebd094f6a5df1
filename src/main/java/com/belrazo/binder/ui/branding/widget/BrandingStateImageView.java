/*
 * Tints the icon by state, with disabled ahead of activated and activated ahead of the default.
 * Each setter stores its color and reapplies the tint at once, and drawableStateChanged reapplies
 * it when the state changes. A stored 0 means unset and falls back to OrgBranding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * An icon tinted by its state: the activated color when activated (the branding color unless
 * set), the default color otherwise, and the disabled color while disabled. A color of 0 falls
 * back to the organization's.
 */
public class BrandingStateImageView extends AppCompatImageView {
    /**
     * Left at 0, an enabled view that is not activated draws its icon untinted.
     */
    private int defaultColor;
    private int activateDefaultColor;
    private int disableDefaultColor;

    public BrandingStateImageView(Context context) {
        super(context);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        refreshTint();
    }

    public void setActivateDefaultColor(int color) {
        activateDefaultColor = color;
        refreshTint();
    }

    public void setDisableDefaultColor(int color) {
        disableDefaultColor = color;
        refreshTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshTint();
    }

    private void refreshTint() {
        if (isInEditMode()) {
            return;
        }
        int color;
        // Because disabled is checked first, a view that is both disabled and activated gets the
        // disabled color.
        if (!isEnabled()) {
            color = disableDefaultColor != 0 ? disableDefaultColor : OrgBranding.getInstance().getDisabledColor();
        } else if (isActivated()) {
            color = activateDefaultColor != 0 ? activateDefaultColor : OrgBranding.getInstance().getBrandingColor();
        } else if (defaultColor != 0) {
            color = defaultColor;
        } else {
            // Removing the filter returns an icon tinted earlier, while activated or disabled, to
            // its own colors.
            clearColorFilter();
            return;
        }
        // SRC_IN keeps the icon's shape and alpha and replaces its color.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
