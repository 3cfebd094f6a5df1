/*
 * Sets a text view's color to OrgBranding's branding color and swaps the product name in its text
 * for the app's, once, when the view is made.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Text in the organization's branding color, with the product name in it replaced by the app's.
 */
public class BrandingTextView extends AppCompatTextView {

    public BrandingTextView(Context context) {
        super(context);
        init();
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        CharSequence text = getText();
        // Only the text present at construction, such as text from XML, is rewritten; text set
        // later keeps the name as given.
        if (text != null && text.length() > 0) {
            setText(OrgBranding.getInstance().getBrandingString(text.toString()));
        }
    }
}
