/*
 * Gives a button one of several branding looks chosen by the caller. The border styles and
 * deactivate set a resource background and a text color. The filled styles build a
 * StateListDrawable from a shape resource recolored with an OrgBranding color: the normal image
 * plus a pressed copy at alpha 150. One cache slot holds the last built drawable and a tag for the
 * style that built it. Switching styles rebuilds it; reapplying the same style reuses it with the
 * colors read when it was built.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingStateButton extends AppCompatButton {

    /**
     * Tags recording which builder produced cachedDrawable. The initial cachedStyle of 0 matches
     * none of them.
     */
    private static final int STYLE_FOREGROUND = 1;
    private static final int STYLE_BRANDING = 2;
    private static final int STYLE_MEET = 3;

    /**
     * Single-slot cache shared by the three filled styles; only setBrandingFgStyle, setNormalStyle
     * and setMeetStyle write it.
     */
    private StateListDrawable cachedDrawable;
    private int cachedStyle;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as applying the meet style.
     */
    public void activate() {
        setMeetStyle();
    }

    /**
     * Sets a resource background without touching the cache, so a later setMeetStyle can reuse its
     * cached drawable.
     */
    public void deactivate() {
        setTextColor(getResources().getColor(R.color.mxCommon2));
        setBackgroundResource(R.drawable.stateful_secondary_button);
    }

    private StateListDrawable createForegroundStateDrawable(int resId) {
        // mutate gives this button its own copy, so setColor does not recolor other users of the
        // same resource. The cast requires resId to inflate to a GradientDrawable.
        GradientDrawable normal =
                (GradientDrawable) getResources().getDrawable(resId).mutate();
        normal.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
        // A second, separate mutated copy is needed because only the pressed image gets the
        // reduced alpha.
        GradientDrawable pressed =
                (GradientDrawable) getResources().getDrawable(resId).mutate();
        pressed.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
        // 150 out of 255, about 59% opacity.
        pressed.setAlpha(150);
        
        StateListDrawable drawable = new StateListDrawable();
        // Pressed-and-enabled is added before enabled-only because the enabled entry also matches
        // a pressed button and the first match wins.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                pressed);

        drawable.addState(new int[]{android.R.attr.state_enabled},
                normal);
        return drawable;
    }

    /**
     * Same construction as the foreground builder, colored with the meet color.
     */
    private StateListDrawable createMeetStateDrawable(int resId) {
        GradientDrawable normal =
                (GradientDrawable) getResources().getDrawable(resId).mutate();
        normal.setColor(OrgBranding.getInstance().getMeetColor());
        GradientDrawable pressed =
                (GradientDrawable) getResources().getDrawable(resId).mutate();
        pressed.setColor(OrgBranding.getInstance().getMeetColor());
        pressed.setAlpha(150);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                pressed);

        drawable.addState(new int[]{android.R.attr.state_enabled},
                normal);
        return drawable;
    }

    /**
     * Same construction, colored with the main branding color.
     */
    private StateListDrawable createBrandingStateDrawable(int resId) {
        GradientDrawable normal =
                (GradientDrawable) getResources().getDrawable(resId).mutate();
        normal.setColor(OrgBranding.getInstance().getBrandingColor());
        GradientDrawable pressed =
                (GradientDrawable) getResources().getDrawable(resId).mutate();
        pressed.setColor(OrgBranding.getInstance().getBrandingColor());
        pressed.setAlpha(150);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                pressed);

        drawable.addState(new int[]{android.R.attr.state_enabled},
                normal);
        return drawable;
    }

    /**
     * Uses a resource background directly and leaves the cache as it is.
     */
    public void setBrandingFgBorderStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    public void setNormalBorderStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }

    public void setBrandingFgStyle() {
        // Branding-colored text on a foreground-colored fill, the reverse of setNormalStyle.
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        // The state drawable is built when none is cached for this style. Otherwise the
        // existing one is reused.
        if (cachedDrawable == null || cachedStyle != STYLE_FOREGROUND) {
            cachedDrawable = createForegroundStateDrawable(R.drawable.bg_primary_button_normal);
            cachedStyle = STYLE_FOREGROUND;
        }
        super.setBackgroundDrawable(cachedDrawable);
    }

    public void setNormalStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        if (cachedDrawable == null || cachedStyle != STYLE_BRANDING) {
            cachedDrawable = createBrandingStateDrawable(R.drawable.bg_primary_button_normal);
            cachedStyle = STYLE_BRANDING;
        }
        super.setBackgroundDrawable(cachedDrawable);
    }

    public void setMeetStyle() {
        setTextColor(OrgBranding.getInstance().getMeetForegroundColor());
        // From Android Q on, force dark is turned off for this view so the system does not recolor
        // the meet colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        // Rebuilt only when nothing is cached or another style built the cached drawable.
        if (cachedDrawable == null || cachedStyle != STYLE_MEET) {
            cachedDrawable = createMeetStateDrawable(R.drawable.bg_meet_button_normal);
            cachedStyle = STYLE_MEET;
        }
        super.setBackgroundDrawable(cachedDrawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
