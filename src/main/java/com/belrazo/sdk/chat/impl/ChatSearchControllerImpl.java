package com.belrazo.sdk.chat.impl;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.chat.ChatSearchFragment;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ActionListener;

/**
 * A search in the chat's text messages. The host may take the picked message (its feed sequence)
 * with setOnFeedSelectedActionListener; without one the pick is ignored.
 */
public class ChatSearchControllerImpl implements ChatSearchController, ChatSearchFragment.OnFeedSelectedListener {
    private final Chat chat;
    private ActionListener<Long> feedSelectedActionListener;
    private ChatSearchFragment fragment;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }

    /** Gets the sequence of the message the user picked. */
    public void setOnFeedSelectedActionListener(ActionListener<Long> listener) {
        this.feedSelectedActionListener = listener;
    }

    @Override
    public Fragment createSearchFragment() {
        fragment = ChatSearchFragment.newInstance(chat.getId());
        fragment.setOnFeedSelectedListener(this);
        return fragment;
    }

    @Override
    public void onFeedSelected(BinderFeed feed) {
        ActionListener<Long> l = feedSelectedActionListener;
        if (l != null && feed != null) {
            View v = fragment != null ? fragment.getView() : null;
            l.onAction(v, feed.getSequence());
        }
    }

    @Override
    public void cleanup() {
        if (fragment != null) {
            fragment.setOnFeedSelectedListener(null);
            fragment = null;
        }
        feedSelectedActionListener = null;
    }
}
