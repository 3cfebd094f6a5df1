/*
 * Shows a to-do's note either as read-only text or as an editable field, depending on write
 * permission and whether the to-do is completed. The presenter is created and given the to-do in
 * onCreate, so it already exists when onViewCreated sets up the fields and then hands the view to
 * it. On Done, the trimmed note is passed to the presenter only when it differs from the stored
 * one; otherwise the view just closes.
 */
package com.belrazo.binder.ui.todo.detail.description;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class TodoDescriptionEditFragment extends TodoDetailSubFragment<TodoDescriptionEditPresenter>
        implements TodoDescriptionEditView, SimpleBarConfigurationFactory, View.OnClickListener {
    private EditText noteEdit;
    private TextView noteView;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The presenter must exist before onViewCreated, which calls mPresenter.onViewCreate at
        // its end.
        mPresenter = new TodoDescriptionEditPresenterImpl();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit,
                container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        noteEdit = (EditText) view.findViewById(R.id.et_comment);
        noteView = (TextView) view.findViewById(R.id.tv_comment);
        // The layout root is cast to ViewSwitcher, with child 0 as the read-only text and child 1
        // as the editor; closed or completed to-dos always get child 0.
        if (!mCanWrite || mBinderTodo.isCompleted()) {
            noteView.setText(mBinderTodo.getNote());
            ((ViewSwitcher) view).setDisplayedChild(0);
        } else {
            if (noteEdit != null) {
                String note = mBinderTodo.getNote();
                if (TextUtils.isEmpty(note)) {
                    noteEdit.requestFocus();
                } else {
                    noteEdit.setText(note);
                    // Puts the cursor after the last character, e.g. a note "Buy milk" gives
                    // selection 8.
                    noteEdit.setSelection(note.length());
                    mRootView.requestFocus();
                    noteEdit.requestFocus();
                }
            }
            ((ViewSwitcher) view).setDisplayedChild(1);
        }
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            // Same read-only test as onViewCreated, so in read-only mode Done closes without
            // reading the editor.
            if (!mCanWrite || mBinderTodo.isCompleted()) {
                closeView();
                return;
            }
            // Whitespace is trimmed before comparing, so "  hi " against a stored "hi" closes
            // without an update; a stored null against an empty edit counts as a change, because
            // TextUtils.equals(null, "") is false, so updateNote("") is sent.
            String note = noteEdit.getText().toString().trim();
            if (!TextUtils.equals(note, mBinderTodo.getNote())) {
                mPresenter.updateNote(note);
            } else { // no change, just close
                closeView();
            }
        } else if (id == R.id.btn_left_text) {
            closeView();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isPopup) {
        // isPopup is not read, so the title and buttons are the same in both cases.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView toolbar) {
                toolbar.setTitle(R.string.Add_description);
                toolbar.showLeftButtonAsNormal(R.string.Close);
                toolbar.showRightButtonAsBold(R.string.Done);
            }
        };
    }
}
