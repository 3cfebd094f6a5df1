/*
 * Combines a to-do list and a to-do creation panel on one screen, each a child fragment in its own
 * container, and hands both the same arguments. After recreation both are found by container id
 * instead of being added again. The list fragment is then set as the creation panel's sort click
 * listener.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class TodoFragment extends MXFragment {
    private TodoListFragment todoListFragment;
    private TodoCreationFragment todoCreationFragment;

    /**
     * Returns null until onViewCreated has run.
     */
    public TodoListFragment getTodoListFragment() {
        return todoListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The arguments must hold "UserBinderVO"; without arguments this line fails with an
        // exception.
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        userBinderVO.toUserBinder();
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(
                    getChildFragmentManager(),
                    todoListFragment,
                    getArguments(),
                    R.id.todo_list_container);

            todoCreationFragment = new TodoCreationFragment();
            FragmentUtil.addFragmentById(
                    getChildFragmentManager(),
                    todoCreationFragment,
                    getArguments(),
                    R.id.todo_creation_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(
                    getChildFragmentManager(),
                    R.id.todo_list_container);

            todoCreationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(
                    getChildFragmentManager(),
                    R.id.todo_creation_container);
        }

        // The creation fragment may be missing after recreation, so the listener is wired only
        // when it was found.
        if (todoCreationFragment != null) {
            todoCreationFragment.setIvSortOnClickListener(todoListFragment);
        }
    }

}
