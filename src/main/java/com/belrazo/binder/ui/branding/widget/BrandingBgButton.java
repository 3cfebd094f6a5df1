/*
 * Gives a button a rounded fill from OrgBranding, the branding color while enabled and the
 * disabled color while disabled, with its label in the branding foreground color; every
 * constructor runs init once, so the colors are those at the time the button is made.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A button filled with the organization's branding color, its label in the branding foreground
 * color; disabled it is drawn in the disabled color.
 */
public class BrandingBgButton extends AppCompatButton {

    public BrandingBgButton(Context context) {
        super(context);
        init();
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Design previews skip OrgBranding and show the plain button.
        if (isInEditMode()) {
            return;
        }
        OrgBranding branding = OrgBranding.getInstance();
        // State sets match in order, so the disabled entry comes first and the empty set catches
        // every other state.
        int[][] states = {{-android.R.attr.state_enabled}, {}};
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
        bg.setColor(new ColorStateList(states,
                new int[]{branding.getDisabledColor(), branding.getBrandingColor()}));
        Drawable old = getBackground();
        // A GradientDrawable background set from XML or a style is kept as it is.
        if (old == null || !(old instanceof GradientDrawable)) {
            setBackground(bg);
        }
        setTextColor(branding.getBrandingForegroundColor());
    }
}
