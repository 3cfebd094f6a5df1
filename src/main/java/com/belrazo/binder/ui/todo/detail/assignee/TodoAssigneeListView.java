package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The list of people a to-do may be assigned to (AbsAssigneeListFragment).
 */
public interface TodoAssigneeListView extends MvpView {
    void showUsers(List<UserObject> users);
}
