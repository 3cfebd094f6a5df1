package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What the meet chat asks of its presenter (LiveChatPresenterImpl).
 */
public interface LiveChatPresenter extends MvpPresenter<LiveChatView, Void> {
    void sendMessage(String input);
}
