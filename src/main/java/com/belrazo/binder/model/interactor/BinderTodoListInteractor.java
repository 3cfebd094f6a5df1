package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * The to-dos of one binder: its list (retrieveTodoList), the changes pushed to it, and new ones.
 */
public interface BinderTodoListInteractor extends MyTodoListInteractor {
    /** The to-dos that were added, changed or removed in the binder. */
    interface OnBinderTodoListCallback {
        void onTodosCreated(List<BinderTodo> todos);

        void onTodosUpdated(List<BinderTodo> todos);

        void onTodosDeleted(List<BinderTodo> todos);
    }

    void init(BinderObject binder, OnBinderTodoListCallback callback);

    /** A to-do with the name, note and assignee (the first of assigneeIds, when any). */
    void createTodo(String name, String note, List<String> assigneeIds, Interactor.Callback<BinderTodo> callback);
}
