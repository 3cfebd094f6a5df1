package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * A list screen opened from a to-do's detail (the assignee list), on the to-do its arguments name,
 * as TodoDetailSubFragment.
 */
public abstract class TodoDetailSubListFragment<P extends MvpPresenter> extends MvpListFragment<P> {
    protected BinderTodo mBinderTodo;
    protected BinderObject mBinderObject;
    protected boolean mCanWrite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mBinderTodo = TodoDetailSubFragment.todoOf(args);
        mBinderObject = TodoDetailSubFragment.binderOf(args);
        mCanWrite = mBinderObject != null && mBinderObject.canWrite();
    }
}
