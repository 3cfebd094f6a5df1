/*
 * Tints an image button's drawable with OrgBranding's branding color, or its disabled color while
 * disabled, and reapplies the tint whenever the drawable state changes.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * An image button drawn in the organization's branding color, or the disabled color while it is
 * disabled.
 */
public class BrandingImageButton extends AppCompatImageButton {

    public BrandingImageButton(Context context) {
        super(context);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isInEditMode()) {
            return;
        }
        // drawableStateChanged runs on every state change, setEnabled included, so the filter
        // follows the enabled flag with no other hook.
        setColorFilter(isEnabled() ? OrgBranding.getInstance().getBrandingColorFilter()
                : OrgBranding.getInstance().getDisabledColorFilter());
    }
}
