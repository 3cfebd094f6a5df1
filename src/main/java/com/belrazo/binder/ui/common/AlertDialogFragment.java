/*
 * Builder collects the texts into one arguments bundle and keeps the listeners and view delegate
 * as plain references; create hands both to a new fragment. onCreateDialog rebuilds the
 * AlertDialog from the arguments each time, so texts survive recreation while the references do
 * not. Each click and the content view then fall back to find, which looks at the parent fragment
 * and then the activity. Title, message, content and each of the three buttons appear only when
 * their value is present.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.sdk.R;

/**
 * An alert as a dialog fragment, so it survives rotation. The Builder takes the title, message,
 * buttons and extras (which the click handler reads back through getArguments()). A button's
 * listener is the fragment or activity given with it; after the dialog is recreated it is looked
 * up again as the parent fragment or the activity, whichever is an OnClickListener.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Keys of the arguments bundle. Extras share that bundle, so an extra stored under one of
     * these keys is overwritten by the alert's own value in create.
     */
    private static final String ARG_TITLE = "alert_title";
    private static final String ARG_MESSAGE = "alert_message";
    private static final String ARG_POSITIVE = "alert_positive";
    private static final String ARG_NEGATIVE = "alert_negative";
    private static final String ARG_NEUTRAL = "alert_neutral";

    /** Receives the button clicks. */
    public interface OnClickListener {
        /**
         * One listener serves all three buttons; which button was pressed follows from the method
         * called.
         */
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);

        void onClickNeutral(AlertDialogFragment dialog);
    }

    /** Supplies the custom content of a dialog built with setView. */
    public interface ViewDelegate {
        /**
         * Called during each onCreateDialog. A null result leaves the dialog without custom
         * content.
         */
        View getView(AlertDialogFragment dialog);
    }

    public interface OnDismissListener {
        /**
         * Called after the framework's own dismiss handling, and only when a listener was passed
         * to the Builder.
         */
        void onDismiss(AlertDialogFragment dialog);
    }

    /**
     * Set only by Builder.create and not stored in the arguments, so after the fragment is
     * recreated these are null.
     */
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener neutralListener;
    private ViewDelegate viewDelegate;
    private OnDismissListener dismissListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment made without arguments gets an empty bundle and shows a dialog with no title,
        // message or buttons.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.MXAlertDialog);
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        // An explicit delegate wins. Otherwise the parent fragment or the activity supplies the
        // content if it implements ViewDelegate.
        ViewDelegate delegate = viewDelegate != null ? viewDelegate : find(ViewDelegate.class);
        if (delegate != null) {
            View content = delegate.getView(this);
            if (content != null) {
                builder.setView(content);
            }
        }
        // A button is added only when its label was set; a null label counts as absent.
        if (args.getCharSequence(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is resolved at click time. After recreation, the parent
                    // fragment or activity that implements OnClickListener receives the click,
                    // even for a button built without a listener.
                    OnClickListener l = positiveListener != null ? positiveListener : find(OnClickListener.class);
                    if (l != null) {
                        l.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (args.getCharSequence(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = negativeListener != null ? negativeListener : find(OnClickListener.class);
                    if (l != null) {
                        l.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (args.getCharSequence(ARG_NEUTRAL) != null) {
            builder.setNeutralButton(args.getCharSequence(ARG_NEUTRAL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = neutralListener != null ? neutralListener : find(OnClickListener.class);
                    if (l != null) {
                        l.onClickNeutral(AlertDialogFragment.this);
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The dismiss listener is not restored after recreation, so only the instance the Builder
        // created reports dismissals to it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    /** The parent fragment, else the activity, when it is of the given kind. */
    private <T> T find(Class<T> kind) {
        // The parent fragment is tried before the activity. isInstance is false for null, so with
        // neither present the result is null.
        Fragment parent = getParentFragment();
        if (kind.isInstance(parent)) {
            return kind.cast(parent);
        }
        Activity activity = getActivity();
        if (kind.isInstance(activity)) {
            return kind.cast(activity);
        }
        return null;
    }

    /**
     * Each setter returns the Builder for chaining; nothing reaches a fragment until create.
     */
    public static class Builder {
        private final Context context;
        private final Bundle args = new Bundle();
        private Bundle extras;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private ViewDelegate viewDelegate;
        private OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Passing null stores null, which onCreateDialog treats as no title.
         */
        public Builder setTitle(String title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        /**
         * Resource ids are resolved to strings right away with the Builder's context, so the
         * arguments hold only text.
         */
        public Builder setTitle(int titleResId) {
            return setTitle(context.getString(titleResId));
        }

        public Builder setMessage(String message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setMessage(int messageResId) {
            return setMessage(context.getString(messageResId));
        }

        /** A button that only closes the dialog. */
        public Builder setPositiveButton(int textResId) {
            return setPositiveButton(context.getString(textResId));
        }

        /**
         * Sets the label only. At click time the dialog still asks find for a listener, so a
         * parent or activity implementing OnClickListener is called.
         */
        public Builder setPositiveButton(String text) {
            args.putCharSequence(ARG_POSITIVE, text);
            return this;
        }

        public Builder setPositiveButton(String text, Fragment listener) {
            // A fragment that is not an OnClickListener leaves the field null, which hands the
            // click to find. The last call for a button wins for both label and listener.
            positiveListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setPositiveButton(text);
        }

        public Builder setPositiveButton(String text, Activity listener) {
            positiveListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setPositiveButton(text);
        }

        public Builder setPositiveButton(int textResId, Fragment listener) {
            positiveListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setPositiveButton(textResId);
        }

        public Builder setPositiveButton(int textResId, Activity listener) {
            positiveListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setPositiveButton(textResId);
        }

        public Builder setNegativeButton(int textResId) {
            return setNegativeButton(context.getString(textResId));
        }

        public Builder setNegativeButton(String text) {
            args.putCharSequence(ARG_NEGATIVE, text);
            return this;
        }

        /**
         * Same rule as the positive button: only an OnClickListener is kept.
         */
        public Builder setNegativeButton(String text, Fragment listener) {
            negativeListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNegativeButton(text);
        }

        public Builder setNegativeButton(String text, Activity listener) {
            negativeListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNegativeButton(text);
        }

        public Builder setNegativeButton(int textResId, Fragment listener) {
            negativeListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNegativeButton(textResId);
        }

        public Builder setNegativeButton(int textResId, Activity listener) {
            negativeListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNegativeButton(textResId);
        }

        public Builder setNeutralButton(int textResId) {
            return setNeutralButton(context.getString(textResId));
        }

        public Builder setNeutralButton(String text) {
            args.putCharSequence(ARG_NEUTRAL, text);
            return this;
        }

        public Builder setNeutralButton(String text, Fragment listener) {
            neutralListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNeutralButton(text);
        }

        public Builder setNeutralButton(String text, Activity listener) {
            neutralListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNeutralButton(text);
        }

        public Builder setNeutralButton(int textResId, Fragment listener) {
            neutralListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNeutralButton(textResId);
        }

        public Builder setNeutralButton(int textResId, Activity listener) {
            neutralListener = listener instanceof OnClickListener ? (OnClickListener) listener : null;
            return setNeutralButton(textResId);
        }

        /** Values the click handler reads back through the dialog's getArguments(). */
        public Builder setExtras(Bundle extras) {
            // Kept by reference until create, which copies its entries into the arguments.
            this.extras = extras;
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            this.viewDelegate = delegate;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public AlertDialogFragment create() {
            AlertDialogFragment dialog = new AlertDialogFragment();
            Bundle all = new Bundle();
            // Extras go in first and the alert's keys after, so on a clash the alert wins: extras
            // with alert_title A and setTitle B give title B.
            if (extras != null) {
                all.putAll(extras);
            }
            all.putAll(args);
            dialog.setArguments(all);
            // Plain references, not saved with the fragment's state.
            dialog.positiveListener = positiveListener;
            dialog.negativeListener = negativeListener;
            dialog.neutralListener = neutralListener;
            dialog.viewDelegate = viewDelegate;
            dialog.dismissListener = dismissListener;
            return dialog;
        }

        public AlertDialogFragment show(FragmentManager fm, String tag) {
            AlertDialogFragment dialog = create();
            // The returned instance is the one carrying the Builder's listeners until it is
            // recreated.
            dialog.show(fm, tag);
            return dialog;
        }
    }
}
