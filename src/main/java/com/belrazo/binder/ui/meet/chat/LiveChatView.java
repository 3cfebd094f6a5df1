package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

/**
 * The meet chat as its presenter drives it (LiveChatFragment).
 */
public interface LiveChatView extends MvpView {
    /** All messages so far. */
    void setListItems(List<ChatMessage> chatMessageList);

    void notifyItemsAdded(List<ChatMessage> chatMessageList);

    void notifyItemUpdated(List<ChatMessage> chatMessageList);

    void notifyItemRemoved(List<ChatMessage> chatMessageList);
}
