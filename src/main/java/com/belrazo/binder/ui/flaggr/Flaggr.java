package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.content.res.Resources;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Feature flags of the embedded UI. Each flag is a bool resource (R.bool.enable_...), so an app
 * turns a feature off by overriding the resource; isEnabled reads it from the context given to
 * initialize, or from the application's once the UI is initialized.
 */
public class Flaggr {
    private static final Flaggr INSTANCE = new Flaggr();

    private Context context;

    private Flaggr() {
    }

    public static Flaggr getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** False for a resource the app does not define, so an unknown feature stays off. */
    public boolean isEnabled(int boolResId) {
        Context ctx = context;
        if (ctx == null) {
            if (!ApplicationDelegate.isInitialized()) {
                return false;
            }
            ctx = ApplicationDelegate.getContext();
        }
        try {
            return ctx.getResources().getBoolean(boolResId);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
