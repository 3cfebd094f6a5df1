/*
 * Extends the library date picker. When the arguments ask for it, the view the superclass builds
 * is changed after inflation: its cancel button is found by resource name, relabelled, and given a
 * click handler that reports the dialog's tag to the listener and then closes the dialog.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * The date picker of a to-do's due date and reminder. With the "showCustomButton" argument its
 * Cancel button becomes a Clear button, which tells the listener (with the dialog's tag) instead
 * of cancelling.
 */
public class TodoDatePickerDialog extends DatePickerDialog {

    public interface OnCustomButtonListener {
        void onCustomButtonClick(String tag, View view);
    }

    private OnCustomButtonListener customButtonListener;

    public void setOnCustomButtonListener(OnCustomButtonListener listener) {
        customButtonListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (view != null && args != null && args.getBoolean("showCustomButton", false)) {
            // The cancel view's id belongs to the library's resources, so it is looked up by name
            // in the app's package. getIdentifier returns 0 when there is no such id, and then the
            // view is left unchanged.
            int cancelId = getResources().getIdentifier("mdtp_cancel", "id", requireContext().getPackageName());
            View cancel = cancelId == 0 ? null : view.findViewById(cancelId);
            if (cancel instanceof Button) {
                ((Button) cancel).setText(R.string.Clear);
                cancel.setOnClickListener(v -> {
                    if (customButtonListener != null) {
                        customButtonListener.onCustomButtonClick(getTag(), v);
                    }
                    // Dismisses whether or not a listener is set.
                    dismiss();
                });
            }
        }
        return view;
    }
}
