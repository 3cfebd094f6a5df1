/*
 * Full-screen editor for one existing comment. It is pushed with the current text and an edit type
 * in its arguments, and it offers @-mention suggestions while the user types. On Done it sends the
 * new text back to the fragment that opened it. The opener must set itself as target fragment:
 * onCreate takes the mention adapter from it, and submitEdit casts it to the detail fragment class
 * that matches the edit type. Cancel, or Done with unchanged text, just closes the editor.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import util.StringUtils2;

public class TextMessageFlowEditFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    public final static String TAG = TextMessageFlowEditFragment.class.getSimpleName();
    /**
     * Mention-aware text field, filled from the arguments and read on submit.
     */
    private AutoMentionedTextView editText;
    public static final String ARG_MESSAGE = "flow_text_message";
    public static final String ARG_EDIT_TYPE = "flow_edit_type";
    /**
     * Edit-type values for ARG_EDIT_TYPE. TYPE_EDIT_FLOW_FEED is the default when the key is
     * absent, and TYPE_EDIT_BASE_OBJECT_FEED reaches the final else branch in submitEdit.
     */
    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isPad) {
        // Shows Cancel on the left and Done on the right; onClick maps btn_right_text to submit
        // and btn_left_text to close.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsNormal(R.string.Done);
                actionBarView.setTitle(TextMessageFlowEditFragment.this.getString(R.string.Edit));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            submitEdit();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = view.findViewById(R.id.et_name);
        // The initial text is set before the adapter is attached.
        editText.setText(getInitialText());
        editText.setAdapter(mentionedPeopleAdapter);
        editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence s) {
                // Each filter request forwards the typed text to the mention adapter, when there
                // is one.
                if (mentionedPeopleAdapter != null)
                    mentionedPeopleAdapter.setFilterString(s.toString());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the target fragment to be an AbsFlowDetailsFragment. This runs before
        // onViewCreated, so the adapter is ready when the text view is set up.
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment) getTargetFragment()).getMentionedPeopleAdapter();
    }

    private String getInitialText() {
        // Returns the original text, or "" when there is none, so comparisons in submitEdit never
        // see null.
        String message = super.getArguments().getString(ARG_MESSAGE, "");
        if (null == message) {
            return "";
        } else {
            return message;
        }
    }

    private int getEditType() {
        // A missing key falls back to TYPE_EDIT_FLOW_FEED.
        if (super.getArguments().containsKey(ARG_EDIT_TYPE)) {
            return super.getArguments().getInt(ARG_EDIT_TYPE, TYPE_EDIT_FLOW_FEED);
        }
        return TYPE_EDIT_FLOW_FEED;
    }

    private void submitEdit() {
        String content = editText.getText().toString();
        // Text made only of spaces and newlines does nothing and leaves the editor open. For
        // example, " \n " is empty once both are removed, while a tab still counts as content.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.replaceAll(" ", "").replaceAll("\n", ""))) {
            // unchanged text: just close the editor
            if (StringUtils2.isEqual(content, getInitialText())) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
                onClose();
                return;
            }
            // Each branch casts the target to the fragment class for that edit type, so the opener
            // must match the type it passed.
            if (getEditType() == TYPE_EDIT_FLOW_FEED) {
                ((AbsFlowDetailsFragment) getTargetFragment()).updateFlowComment(content);
            } else if (getEditType() == TYPE_EDIT_POSITIN_COMMENT) {
                ((PositionFlowDetailsFragment) getTargetFragment()).updatePositionComment(content);
            } else if (getEditType() == TYPE_EDIT_PAGE_COMMENT) {
                ((PageFlowDetailsFragment) getTargetFragment()).updatePageComment(content);
            } else if (getEditType() == TYPE_EDIT_TODO_COMMENT) {
                ((TodoDetailsFragment) getTargetFragment()).updateTodoComment(content);
            } else {
                ((TextMessageFlowDetailsFragment) getTargetFragment()).updateBaseObjectComment(content);
            }
            // The keyboard is hidden before the editor is popped, as in the unchanged-text path.
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            onClose();
        }
    }
}
