/*
 * Shows one-button alerts, confirm dialogs and item menus on the activity chosen by activityOf:
 * the passed context when it is an activity that is not finishing, or else the activity Foreground
 * reports as resumed. When neither is available, every entry point calls onCancelled at once.
 * One-button alerts stay in SHOWING, keyed by their listener, from show until dismissal, so
 * dismissAlertByListener can close them from elsewhere. Confirm and menu dialogs are not tracked.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain alerts shown from anywhere, even from code that only holds the application context: the
 * dialog goes on the given activity, or on the activity resumed last. When there is none nothing
 * is shown and the listener is told the alert was cancelled.
 */
public final class MXAlertDialog {
    /**
     * Called once when the alert goes away, whether by its button, by cancelling or through
     * dismissAlertByListener.
     */
    public interface OnAlertDialogListener {
        void onCancelled();
    }

    /**
     * Each button press runs one of the two methods, and back or an outside touch gives
     * onCancelled.
     */
    public interface OnConfirmDialogListener {
        void onConfirmed();

        void onCancelled();
    }

    /**
     * Within the dialog, only the Cancel button reaches onCancelled, because no cancel listener is
     * set.
     */
    public interface OnMenuDialogListener {
        /** The string id of the chosen item, as given to showMenuDialog. */
        void onItemClicked(int index);

        void onCancelled();
    }

    /** Alerts on screen, by the listener they were shown with. */
    private static final Map<OnAlertDialogListener, AlertDialog> SHOWING = new IdentityHashMap<>();

    private MXAlertDialog() {
    }

    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        showAlert(context, message, R.string.OK, listener);
    }

    /** One button; pressing it or cancelling ends in listener.onCancelled(). */
    public static void showAlert(Context context, String message, int buttonResId,
            final OnAlertDialogListener listener) {
        Activity activity = activityOf(context);
        if (activity == null) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        // The button has no click listener because the dialog dismisses itself on a press, and the
        // dismiss listener below then handles the button, back and outside touches alike.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MXAlertDialog)
                .setMessage(message)
                .setPositiveButton(buttonResId, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    // Because the keys compare by identity, a listener that overrides equals still
                    // matches only itself.
                    SHOWING.remove(listener);
                    listener.onCancelled();
                }
            }
        });
        // Registered before show, so dismissAlertByListener can find the dialog as soon as it is
        // up. Reusing one listener for two alerts replaces the first entry, and dismissing either
        // dialog then clears that entry.
        if (listener != null) {
            SHOWING.put(listener, dialog);
        }
        dialog.show();
    }

    /** Closes the alert shown with this listener, if it is still up. */
    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        // Removing before dismiss means the dismiss listener's own remove finds nothing, but its
        // onCancelled still runs.
        AlertDialog dialog = SHOWING.remove(listener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A confirm button with the given text and Cancel. A null title shows none. */
    public static void showConfirmDialog(Context context, String title, String message, int confirmResId,
            final OnConfirmDialogListener listener) {
        showConfirmDialog(context, title, message, confirmResId, R.string.Cancel, listener);
    }

    /** As above, with the given text on the cancel button. */
    public static void showConfirmDialog(Context context, String title, String message, int confirmResId,
            int cancelResId, final OnConfirmDialogListener listener) {
        Activity activity = activityOf(context);
        if (activity == null) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        // No dismiss listener is set here, so each way out is reported by one of three handlers:
        // positive, negative, or the cancel listener for back and outside touches.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog)
                .setMessage(message)
                .setPositiveButton(confirmResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmed();
                        }
                    }
                })
                .setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
        // An empty title is treated like null, so no empty title bar appears.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** A list of the given string ids; the chosen id goes to onItemClicked. */
    public static void showMenuDialog(Context context, String title, final ArrayList<Integer> items,
            final OnMenuDialogListener listener) {
        Activity activity = activityOf(context);
        if (activity == null) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        // The items list must not be null, because it is iterated directly. For example, items [A,
        // B] give labels [getString(A), getString(B)], and tapping the second row gives which = 1
        // and onItemClicked(B).
        List<String> labels = new ArrayList<>();
        for (Integer id : items) {
            labels.add(activity.getString(id));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onItemClicked(items.get(which));
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * A finishing activity is skipped because a dialog attached to it would close along with it.
     * Returns null when neither candidate qualifies.
     */
    private static Activity activityOf(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return (Activity) context;
        }
        Activity resumed = Foreground.getResumedActivity();
        return resumed != null && !resumed.isFinishing() ? resumed : null;
    }
}
