/*
 * Creates each inflated view through the activity's AppCompat delegate, then runs TextViews
 * through OrgBranding so their text and hint are replaced by branding strings.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterFactory;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * This class is a delegate class which wraps the AppCompatDelegate
 * in order to apply custom things to the inflated Views.
 */
public class MXInflaterFactory implements LayoutInflaterFactory {

    private AppCompatActivity activity;

    public MXInflaterFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    private View applyBranding(View view) {

        // Only TextViews and their subclasses change; empty text or hints are skipped, and any
        // other view is returned as created.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (!TextUtils.isEmpty(tv.getText())) {
                tv.setText(OrgBranding.getInstance().getBrandingString(tv.getText().toString()));
            }
            if (!TextUtils.isEmpty(tv.getHint())) {
                tv.setHint(OrgBranding.getInstance().getBrandingString(tv.getHint().toString()));
            }
        }
        return view;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // If the delegate returns null, instanceof fails and null is passed back unchanged.
        View retView =
                activity.getDelegate().createView(parent, name, context, attrs);
        return applyBranding(retView);
    }
}
