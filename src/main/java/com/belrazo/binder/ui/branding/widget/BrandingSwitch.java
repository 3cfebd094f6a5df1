/*
 * Colors a switch's thumb and track from OrgBranding once, when it is built: the disabled color
 * while disabled, the branding color when checked, and otherwise a white thumb on a light gray
 * track.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.branding.OrgBranding;

/** A switch whose checked thumb and track take the organization's branding color. */
public class BrandingSwitch extends SwitchCompat {

    public BrandingSwitch(Context context) {
        super(context);
        init();
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        int color = OrgBranding.getInstance().getBrandingColor();
        int disabled = OrgBranding.getInstance().getDisabledColor();
        // The first matching state set wins, so a disabled switch shows the disabled color even
        // when it is checked.
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}};
        setThumbTintList(new ColorStateList(states, new int[]{disabled, color, Color.WHITE}));
        // Alpha 0x80 makes the track about half opaque, so the solid thumb stands out; branding
        // #1E88E5 gives a track of #801E88E5.
        int trackOn = Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color));
        setTrackTintList(new ColorStateList(states, new int[]{disabled, trackOn, Color.LTGRAY}));
    }
}
