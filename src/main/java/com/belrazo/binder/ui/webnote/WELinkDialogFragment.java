/*
 * Dialog that collects a link URL and an optional title and passes them to the web note editor's
 * insertLink. Insert stays disabled until the URL field holds a non-blank value. Both buttons
 * share one click handler, and every click ends by dismissing the dialog. The editor comes from
 * newInstance, or from a lookup by the editor's fragment tag when the dialog was recreated without
 * it.
 */
package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.R;

public class WELinkDialogFragment extends DialogFragment implements View.OnClickListener {
    private EditText urlField;
    private EditText titleField;

    /**
     * Null when the system rebuilt the dialog through the empty constructor; onClick then fills it
     * from the fragment manager.
     */
    private WEditorFragment editorFragment;

    public WELinkDialogFragment() {
    }

    /**
     * Only this factory sets the editor reference. A copy the system recreates through the empty
     * constructor looks the editor up by its tag when Insert is tapped.
     */
    public static WELinkDialogFragment newInstance(WEditorFragment fragment) {
        WELinkDialogFragment dialogFragment = new WELinkDialogFragment();
        dialogFragment.editorFragment = fragment;
        return dialogFragment;
    }

    @Override
    public void onClick(View v) {
        // The URL is normalised on every click, Cancel included, though only Insert uses it.
        String url = urlField.getText().toString();
        if (!url.trim().toLowerCase().startsWith("http")) {
            url = "http://" + url.trim();
        }
        if (v.getId() == R.id.cw_btn_insert) {
            // The lookup needs the editor to be registered under WEditorFragment.FRAGMENT_TAG in
            // the parent fragment manager.
            if (editorFragment == null) {
                editorFragment = (WEditorFragment) getParentFragmentManager()
                        .findFragmentByTag(WEditorFragment.FRAGMENT_TAG);
            }
            // Only the title is HTML-escaped with TextUtils.htmlEncode; the URL goes over as
            // normalised above.
            editorFragment.insertLink(url, TextUtils.htmlEncode(titleField.getText().toString()));
        }

        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.insert_link));
        View rootView = inflater.inflate(R.layout.fragment_we_link_dialog, container);
        urlField = (EditText) rootView.findViewById(R.id.cw_et_link_url);
        urlField.setHint(getString(R.string.URL) + "(" + getString(R.string.Required) + ")");
        titleField = (EditText) rootView.findViewById(R.id.cw_et_link_title);
        Button cancelButton = (Button) rootView.findViewById(R.id.cw_btn_cancel);
        Button insertButton = (Button) rootView.findViewById(R.id.cw_btn_insert);
        // Insert starts disabled because the URL field is empty when the view is created.
        insertButton.setEnabled(false);
        cancelButton.setOnClickListener(this);
        insertButton.setOnClickListener(this);

        urlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A whitespace-only URL counts as empty, so "   " keeps Insert disabled.
                if (TextUtils.isEmpty(s) || s.toString().trim().length() <=0) {
                    insertButton.setEnabled(false);
                } else {
                    insertButton.setEnabled(true);
                }
            }
        });
        return rootView;
    }
}
