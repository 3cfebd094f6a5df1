package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * A list of to-dos as its presenter drives it (TodoListFragment).
 */
public interface TodoListView extends MvpView {
    void showTodoList(List<AbsTodo> todos);

    void openTodoDetail(AbsTodo todo);
}
