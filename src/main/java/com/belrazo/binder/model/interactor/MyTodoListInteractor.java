package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;

import java.util.List;

/**
 * The to-dos of the signed-in user across the binders: those assigned to or created by the user.
 */
public interface MyTodoListInteractor extends Interactor {
    void init();

    /** The to-dos (BinderTodo) and to-do flows (BinderFlow). */
    void retrieveTodoList(Interactor.Callback<List<AbsTodo>> callback);
}
