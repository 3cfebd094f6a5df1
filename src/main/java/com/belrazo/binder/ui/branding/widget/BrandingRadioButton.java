/*
 * Applies branding colors to a radio button's text and compound drawables. Text uses a
 * ColorStateList: clr_slide_text when unchecked and the branding color when checked. All four
 * compound drawables get the branding color filter when checked and the disabled filter otherwise.
 * Both are applied when the view attaches to a window and on every setChecked call. On attach,
 * non-empty text is also replaced by OrgBranding's branding version of it.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingRadioButton extends AppCompatRadioButton {
    /**
     * Built on first use in applyTextColor and then reused, so its two colors are the ones read at
     * that first call.
     */
    private ColorStateList textColorList;

    public BrandingRadioButton(Context context) {
        super(context);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The two entries are unchecked and checked, so together they cover every state; for example a
     * checked, disabled button still gets checkedColor.
     */
    private ColorStateList createTextColorStateList(int defaultColor, int checkedColor) {
        int[] colors = {defaultColor, checkedColor};
        int[][] states = {
                {-android.R.attr.state_checked}, // not selected
                {android.R.attr.state_checked}  // selected
        };
        return new ColorStateList(states, colors);
    }

    private void applyCompoundDrawableFilters() {
        // Indexes 0 to 3 are left, top, right and bottom. Each slot is checked for null so only
        // the drawables actually set are filtered.
        final Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        final ColorFilter brandingColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
        final ColorFilter disabledColorFilter = OrgBranding.getInstance().getDisabledColorFilter();
        if (drawables.length > 0) {
            final Drawable left = drawables[0];
            if (left != null) {
                // Uses the checked state, not the enabled state, to choose the filter; an
                // unchecked button gets the disabled filter even when enabled.
                left.setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
            }
        }
        if (drawables.length > 1) {
            final Drawable top = drawables[1];
            if (top != null) {
                top.setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
            }
        }
        if (drawables.length > 2) {
            final Drawable right = drawables[2];
            if (right != null) {
                right.setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
            }
        }
        if (drawables.length > 3) {
            final Drawable bottom = drawables[3];
            if (bottom != null) {
                bottom.setColorFilter(super.isChecked() ? brandingColorFilter : disabledColorFilter);
            }
        }
    }

    private void applyTextColor() {
        if (textColorList == null) {
            // Reads the base text color from resources and the branding color from OrgBranding
            // only when no list is cached yet.
            textColorList = createTextColorStateList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }
        super.setTextColor(textColorList);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColor();
        applyCompoundDrawableFilters();

        //Set branding text to view.
        if( !TextUtils.isEmpty(getText())){
            String originText = getText().toString();
            String brandingText = OrgBranding.getInstance().getBrandingString(originText);
            setText(brandingText);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Calls super first so isChecked reports the new value when the text color and filters are
        // applied again.
        super.setChecked(checked);
        applyTextColor();
        applyCompoundDrawableFilters();
    }
}
