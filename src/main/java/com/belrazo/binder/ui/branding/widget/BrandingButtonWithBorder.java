/*
 * Gives a branding button a rounded, 1dp-bordered background that depends on its state.
 * createStateBackground builds three variants with createBorderDrawable: pressed, disabled and a
 * fallback for every other state. drawableStateChanged rebuilds the whole state list on each state
 * change, so the branding color is read again from OrgBranding every time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BrandingButtonWithBorder extends BrandingButton {

    public BrandingButtonWithBorder(Context context) {
        super(context);
    }


    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a rounded rectangle: corner radius from mx_button_corner, fill bgColor, and a stroke
     * 1dp wide converted to pixels for this device.
     */
    private GradientDrawable createBorderDrawable(int bgColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));

        drawable.setColor(bgColor);
        drawable.setStroke(UIDevice.dip2px(getContext(), 1.0f), borderColor);
        return drawable;
    }

    /**
     * A StateListDrawable uses the first entry whose state set matches, so the order of the
     * addState calls sets the priority.
     */
    private StateListDrawable createStateBackground() {
        StateListDrawable drawable = new StateListDrawable();

        // Pressed comes first: a mxGrey08 fill with a branding-colored border.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxGrey08),
                        OrgBranding.getInstance().getBrandingColor()));

        // The minus sign means "not enabled". Fill and stroke share mxBg1, so no separate border
        // shows.
        drawable.addState(new int[]{-android.R.attr.state_enabled },
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1),
                        ContextCompat.getColor(getContext(), R.color.mxBg1)));

        // An empty state set matches any state, so it must stay last or it would hide the two
        // entries above. It draws a transparent fill with a branding-colored border.
        drawable.addState(new int[]{},
                createBorderDrawable(Color.TRANSPARENT,
                        OrgBranding.getInstance().getBrandingColor()));

        return drawable;
    }

    private void applyBackground() {
        setBackground(createStateBackground());
    }

    /**
     * Runs after the framework updates the state, then replaces the background with a freshly
     * built state list.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyBackground();
    }
}
