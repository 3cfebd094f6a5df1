package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A button whose label takes the organization's branding color (the disabled color when it is
 * disabled) and carries the app's product name; subclasses draw the background.
 */
public class BrandingButton extends AppCompatButton {

    public BrandingButton(Context context) {
        super(context);
        init();
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        OrgBranding branding = OrgBranding.getInstance();
        setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{branding.getDisabledColor(), branding.getBrandingColor()}));
        CharSequence text = getText();
        if (text != null && text.length() > 0) {
            setText(branding.getBrandingString(text.toString()));
        }
    }
}
