package com.belrazo.binder.ui.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;

public class TodoDetailActivity extends MXActivity implements View.OnClickListener, TodoController.TodoDetailActionListener {
    public static final String TAG = "TodoDetailActivity";

    private ActionBarView actionBar;

    /**
     * Returns null for a null to-do, so callers must check before starting it. The target class
     * comes from Navigator, so it need not be this activity.
     */
    public static Intent getStartIntent(Context context, BinderTodo todo) {
        if (todo == null) {
            Log.i(TAG, "getStartIntent(): todo is null");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_TODO_DETAIL));
        Bundle b = new Bundle();
        b.putString("binder_id", todo.getBinderId());
        b.putString("todo_id", todo.getId());
        b.putString("todo_object_id", todo.getObjectId());
        b.putString("TODO_name", todo.getName());
        intent.putExtras(b);
        return intent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The right text button is the Close button; finishing here leaves the result at the
        // activity default, RESULT_CANCELED.
        if (id == R.id.btn_right_text) {
            this.finish();
        }
    }

    @Override
    public void onClose() {
        this.setResult(RESULT_OK);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);

        actionBar = findViewById(R.id.action_bar);
        actionBar.hideLeftButton();
        actionBar.showRightButton();
        actionBar.showRightButtonAsNormal(R.string.Close);
        actionBar.setOnClickListener(this);

        // After recreation the fragment manager has already restored the fragment, so only the
        // title and listener are applied again. If there are no extras, no fragment is added and
        // the title stays unset.
        TodoDetailFragment todoDetailFragment =
                (TodoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (todoDetailFragment == null) {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                actionBar.setTitle(R.string.ToDo_Info);
                todoDetailFragment = new TodoDetailFragment();
                todoDetailFragment.setTodoDetailActionListener(this);
                FragmentUtil.addFragmentById(getSupportFragmentManager(),
                        todoDetailFragment,
                        args,
                        R.id.content_frame);
            }
        } else {
            actionBar.setTitle(R.string.ToDo_Info);
            todoDetailFragment.setTodoDetailActionListener(this);
        }
    }
}
