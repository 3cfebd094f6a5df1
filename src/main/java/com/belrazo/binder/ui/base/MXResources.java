/*
 * Wraps another Resources and sends every text lookup through brand. getString and
 * getQuantityString build on getText and getQuantityText, so branding happens once, at that step.
 * The variants with format arguments fill them in after branding.
 */
package com.belrazo.binder.ui.base;

import android.content.res.Resources;
import android.text.Spanned;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Resources whose texts carry the app's product name where the embedded UI's strings name the
 * SDK's (OrgBranding.getBrandingString); everything else is the wrapped resources' own.
 */
public class MXResources extends Resources {

    @SuppressWarnings("deprecation")
    public MXResources(Resources base) {
        // Built over the base's assets, display metrics and configuration, so ids resolve to the
        // same resources as in the wrapped object.
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    private static CharSequence brand(CharSequence text) {
        if (text == null) {
            return null;
        }
        // Styled text keeps its spans; only plain strings are rewritten.
        if (text instanceof String) {
            return OrgBranding.getInstance().getBrandingString((String) text);
        }
        if (text instanceof Spanned) {
            return text;
        }
        // Other CharSequences have no spans to keep, so their text is branded as a String.
        return OrgBranding.getInstance().getBrandingString(text.toString());
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return brand(super.getText(id));
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        // When the id is missing, the default is branded as well; a null default stays null.
        return brand(super.getText(id, def));
    }

    @Override
    public String getString(int id) throws NotFoundException {
        CharSequence text = getText(id);
        return text != null ? text.toString() : null;
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        String raw = getString(id);
        // Formats the branded text with the configuration's first locale, e.g. "%d files" with 3
        // gives "3 files"; getLocales needs API level 24.
        return String.format(getConfiguration().getLocales().get(0), raw, formatArgs);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        return brand(super.getQuantityText(id, quantity));
    }

    @Override
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        CharSequence text = getQuantityText(id, quantity);
        return text != null ? text.toString() : null;
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
        String raw = getQuantityString(id, quantity);
        return String.format(getConfiguration().getLocales().get(0), raw, formatArgs);
    }
}
