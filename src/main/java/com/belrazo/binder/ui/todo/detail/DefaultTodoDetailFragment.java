package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class DefaultTodoDetailFragment extends TodoDetailFragment {

    private ActionBarView actionBar;

    @Override
    public void onClick(View v) {
        // Only the right text button is handled here; any other id falls through to the parent
        // handler.
        if (v.getId() == R.id.btn_right_text) {
            hideTodoDetails();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets mRootView before returning it, because the parent class works through that field.
        mRootView = inflater.inflate(R.layout.fragment_task_details_default, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.ToDo_Info);
        actionBar.hideLeftButton();
        actionBar.showRightButton();
        actionBar.showRightButtonAsNormal(R.string.Close);
        // The fragment is registered as the action bar's click listener, so the action bar's
        // clicks are sent to onClick above.
        actionBar.setOnClickListener(this);
    }
}
