/*
 * Shows the to-do list full screen. On first creation it pushes a MyTodoFragment under the tag
 * "tag_task_list", and after recreation it finds that fragment again by the same tag. Back presses
 * go to that fragment first and fall through to the default handling when it returns false or is
 * missing.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {

    private MyTodoFragment todoListFragment;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            todoListFragment = new MyTodoFragment();
            push(todoListFragment, "tag_task_list");
        } else {
            todoListFragment = (MyTodoFragment) findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        if (todoListFragment == null || !todoListFragment.onBack()) {
            super.onBackPressed();
        }
    }
}
