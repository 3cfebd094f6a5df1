/*
 * Same stateful background as the bordered branding button, but each state's shape sits inside a
 * 3dp InsetDrawable. The button is filled and bordered only inside a margin on every side.
 * createStateBackground picks the variant by state: pressed, disabled or a fallback.
 * drawableStateChanged rebuilds the list on each state change, reading the branding color again
 * each time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BrandingButtonWithInset extends BrandingButton {

    public BrandingButtonWithInset(Context context) {
        super(context);
    }

    public BrandingButtonWithInset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithInset(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a rounded rectangle with a bgColor fill and a 1dp stroke in borderColor, then wraps
     * it so it is drawn 3dp in from every edge of the view.
     */
    private Drawable createInsetDrawable(int bgColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));

        drawable.setColor(bgColor);
        drawable.setStroke(UIDevice.dip2px(getContext(), 1.0f), borderColor);
        return new InsetDrawable(drawable, UIDevice.dip2px(getContext(), 3.0f));
    }

    /**
     * Entries are tried in the order added, and the first match wins, so pressed is checked before
     * disabled.
     */
    private StateListDrawable createStateBackground() {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_pressed},
                createInsetDrawable(ContextCompat.getColor(getContext(), R.color.mxGrey08),
                        OrgBranding.getInstance().getBrandingColor()));

        // The negated attribute matches the not-enabled state. Fill and border both use mxBg1, so
        // the border blends into the fill.
        drawable.addState(new int[]{-android.R.attr.state_enabled },
                createInsetDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1),
                        ContextCompat.getColor(getContext(), R.color.mxBg1)));

        // The empty state set matches everything, so it works only as the last entry: transparent
        // inside with the branding-colored border.
        drawable.addState(new int[]{},
                createInsetDrawable(Color.TRANSPARENT,
                        OrgBranding.getInstance().getBrandingColor()));
        return drawable;
    }

    private void applyBackground() {
        setBackground(createStateBackground());
    }

    /**
     * Swaps in a newly built background after each state change, so OrgBranding colors are read
     * again each time.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyBackground();
    }
}
