package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

/**
 * The one busy spinner of the UI: a small dialog over the current screen. show replaces a spinner
 * shown on another activity; dismiss hides it wherever it is; destory drops it when its activity
 * goes away.
 */
public final class MXProgressHUD {
    private static Dialog sDialog;
    private static Context sOwner;

    private MXProgressHUD() {
    }

    public static void show(FragmentActivity activity) {
        show(activity, true);
    }

    /** The spinner with a line of text under it. */
    public static synchronized void show(FragmentActivity activity, String message) {
        show(activity, true);
        if (sDialog != null && message != null) {
            android.widget.LinearLayout box = new android.widget.LinearLayout(activity);
            box.setOrientation(android.widget.LinearLayout.VERTICAL);
            box.setGravity(android.view.Gravity.CENTER);
            box.addView(new ProgressBar(activity));
            android.widget.TextView text = new android.widget.TextView(activity);
            text.setText(message);
            box.addView(text);
            sDialog.setContentView(box);
        }
    }

    /** Nothing is shown for a null or finishing activity. */
    public static synchronized void show(FragmentActivity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (sDialog != null) {
            if (sOwner == activity && sDialog.isShowing()) {
                sDialog.setCancelable(cancelable);
                return;
            }
            dismiss();
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
        sOwner = activity;
    }

    public static synchronized void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                try {
                    sDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window was already detached with its activity.
                }
            }
            sDialog = null;
            sOwner = null;
        }
    }

    /** Drops the spinner if it belongs to this context, without touching another screen's. */
    public static synchronized void destory(Context context) {
        if (sDialog != null && (context == null || sOwner == context)) {
            dismiss();
        }
    }
}
