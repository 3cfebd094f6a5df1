package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * What the chat list asks about the conversation while it draws its rows.
 */
public interface BinderChatProvider {
    String getBinderId();

    /** The text a feed's row shows (who did what). */
    String getFeedContentText(BinderFeed feed);

    /** The line a conversation's first feed shows about how it started. */
    String getBinderDescription(BinderFeed feed);

    /** A conversation with people outside the user's organization. */
    boolean isExternal();

    /** A conversation anyone in the organization can join. */
    boolean isPublicConversation();
}
