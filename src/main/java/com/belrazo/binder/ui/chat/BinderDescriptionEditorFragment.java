/*
 * Builds a single-field text dialog around the description that newInstance stored in the
 * arguments, with the cursor placed after the existing text. Done trims the typed text before
 * passing it on, and Cancel only dismisses the dialog. The presenter lives only in a plain field
 * and not in the arguments, so it has to be set again before Done is pressed, or the edit goes
 * nowhere.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.R;

/**
 * Edits the conversation's description in a dialog; Done hands the text to the chat presenter.
 * After recreation the chat screen gives the presenter again with setChatPresenter.
 */
public class BinderDescriptionEditorFragment extends DialogFragment {
    /**
     * Argument key that newInstance writes and onCreateDialog reads back.
     */
    private static final String ARG_DESCRIPTION = "description";

    private ChatPresenter chatPresenter;

    public static BinderDescriptionEditorFragment newInstance(String description) {
        BinderDescriptionEditorFragment fragment = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    public void setChatPresenter(ChatPresenter presenter) {
        this.chatPresenter = presenter;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        // Arguments are absent when the fragment was not made through newInstance; a null
        // description leaves the field empty and skips the cursor placement.
        String description = getArguments() != null ? getArguments().getString(ARG_DESCRIPTION) : null;
        input.setText(description);
        if (description != null) {
            // Putting the selection at the length (5 for "Hello") puts the cursor after the last
            // character, so typing appends.
            input.setSelection(description.length());
        }
        return new AlertDialog.Builder(requireContext(), R.style.MXAlertDialog)
                .setTitle(R.string.Description)
                .setView(input)
                .setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null when the host has not called setChatPresenter since creation or
                        // recreation; the text is then dropped. trim turns "  Q3 plan  " into "Q3
                        // plan".
                        if (chatPresenter != null) {
                            chatPresenter.updateDescription(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
