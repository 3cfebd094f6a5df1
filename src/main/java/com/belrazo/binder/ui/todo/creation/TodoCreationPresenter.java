package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * What the new to-do form asks of its presenter (TodoCreationPresenterImpl); it works in the binder
 * it is initialized with.
 */
public interface TodoCreationPresenter extends MvpPresenter<TodoCreationView, UserBinder> {
    void addTodo(String name, List<String> assigneeIds);

    boolean canWrite();
}
