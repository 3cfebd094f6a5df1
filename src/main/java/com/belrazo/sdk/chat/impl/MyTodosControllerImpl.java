package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The host app's hold on the "my to-dos" screen: opening a to-do is the host app's when it sets
 * the listener. The screen finds it under "MyTodosController".
 */
public class MyTodosControllerImpl {
    public static final String KIND = "MyTodosController";

    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, KIND, this);
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodoActionListener = listener;
    }

    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(null, KIND);
    }
}
