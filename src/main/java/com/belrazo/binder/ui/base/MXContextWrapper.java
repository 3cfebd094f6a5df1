package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * A context whose resources are the given ones, or, given none, the base context's wrapped in
 * MXResources so its texts carry the app's product name.
 */
public class MXContextWrapper extends ContextWrapper {
    private Resources resources;

    public MXContextWrapper(Context base, Resources resources) {
        super(base);
        this.resources = resources;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            Context base = getBaseContext();
            if (base == null) {
                return null;
            }
            resources = new MXResources(base.getResources());
        }
        return resources;
    }
}
