package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.sdk.chat.model.Todo;

/**
 * A Todo over the SDK's to-do (or flow that is a to-do).
 */
public class TodoImpl implements Todo {
    private final AbsTodo todo;

    public TodoImpl(AbsTodo todo) {
        this.todo = todo;
    }

    public AbsTodo getTodo() {
        return todo;
    }

    @Override
    public String getId() {
        return todo.getId();
    }

    @Override
    public String getName() {
        return todo.getName();
    }

    @Override
    public boolean isCompleted() {
        return todo.isCompleted();
    }
}
