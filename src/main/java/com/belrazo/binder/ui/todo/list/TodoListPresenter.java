package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What a to-do list asks of its presenter (MyTodoListPresenterImpl).
 */
public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {
    void onTodoClicked(AbsTodo todo);

    /** The detail opened from the list was closed. */
    void onTodoDetailClosed();

    boolean canWrite();

    /** Moves the to-do before refTodo. */
    void reorderTodo(AbsTodo todo, AbsTodo refTodo);

    void completeTodo(AbsTodo todo, boolean isCompleted);

    void flagTodo(AbsTodo todo, boolean isFlag);
}
