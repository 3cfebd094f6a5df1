package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * A screen opened from a to-do's detail (comments, description): it works on the to-do its
 * arguments name ("todo_object_id", "todo_id", "binder_id"), and may change it when its binder is
 * writable.
 */
public abstract class TodoDetailSubFragment<P extends MvpPresenter> extends MvpFragment<P> {
    protected BinderTodo mBinderTodo;
    protected BinderObject mBinderObject;
    protected boolean mCanWrite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mBinderTodo = todoOf(args);
        mBinderObject = binderOf(args);
        mCanWrite = mBinderObject != null && mBinderObject.canWrite();
    }

    static BinderTodo todoOf(Bundle args) {
        if (args == null) {
            return null;
        }
        BinderTodo todo = new BinderTodo();
        todo.setObjectId(args.getString("todo_object_id"));
        todo.setId(args.getString("todo_id"));
        return todo;
    }

    static BinderObject binderOf(Bundle args) {
        String binderId = args != null ? args.getString("binder_id") : null;
        return binderId != null ? new BinderObject(binderId) : null;
    }
}
