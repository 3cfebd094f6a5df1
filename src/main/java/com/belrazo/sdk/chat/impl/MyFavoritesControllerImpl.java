package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The host app's hold on the favorites screen: opening a bookmarked message is the host app's
 * when it sets the listener, and it hears when a message lies beyond the history the user may
 * see. The screen finds it under "MyFavoritesController".
 */
public class MyFavoritesControllerImpl {
    public static final String KIND = "MyFavoritesController";

    private ActionListener<FeedData> openFeedActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public MyFavoritesControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, KIND, this);
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        openFeedActionListener = listener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public void setMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        messageHistoryBeyondPermissionEventListener = listener;
    }

    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(null, KIND);
    }
}
