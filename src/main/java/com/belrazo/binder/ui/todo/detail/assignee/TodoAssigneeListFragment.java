/*
 * Assignee picker that applies the choice itself: a row click asks the presenter to assign
 * mBinderTodo and then closes the screen. The right bar button closes it and the left one pops the
 * fragment.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class TodoAssigneeListFragment extends AbsAssigneeListFragment {
    private void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            closeView();
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long itemId) {
        UserObject object = (UserObject) listView.getAdapter().getItem(position);

        // Only viewers are blocked here; disabled members can still be picked.
        if (object instanceof BinderMember) {
            boolean isViewer = isViewer((BinderMember) object);
            if (isViewer) {
                return;
            }
            mPresenter.assignTo(mBinderTodo, object);
            // Closes straight away without waiting for the assignment callback.
            closeView();
        } else if (object instanceof TeamMember) {
            mPresenter.assignTo(mBinderTodo, object);
            closeView();
        } else if (object == null) {
            // The header row passes null as the assignee.
            mPresenter.assignTo(mBinderTodo, null);
            closeView();
        }
    }
}
