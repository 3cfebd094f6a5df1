package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The host app's hold on the global search screen: opening a message or a to-do found there is
 * the host app's when it sets the listener, and it hears when a message lies beyond the history
 * the user may see (its time). The screen finds it under "GlobalSearchController".
 */
public class GlobalSearchControllerImpl {
    public static final String KIND = "GlobalSearchController";

    private ActionListener<FeedData> openFeedActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public GlobalSearchControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, KIND, this);
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        openFeedActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodoActionListener = listener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public void setMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        messageHistoryBeyondPermissionEventListener = listener;
    }

    /** The screen no longer reports to this controller. */
    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(null, KIND);
    }
}
