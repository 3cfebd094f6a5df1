package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What the assignee list asks of its presenter (TodoAssigneeListPresenterImpl), for the binder it
 * is initialized with.
 */
public interface TodoAssigneeListPresenter extends MvpPresenter<TodoAssigneeListView, BinderObject> {
    /** A null user clears the assignment. */
    void assignTo(BinderTodo todo, UserObject user);

    /** Lists the members of that team instead of the binder's. */
    void setTeamId(String id);
}
