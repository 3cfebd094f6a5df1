package com.belrazo.sdk.chat.model;

/**
 * A message the user picked in a list (search results, favorites): the conversation it is in
 * (null when the conversation is not among the user's) and its feed id.
 */
public class FeedData {
    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedId) {
        this.chat = chat;
        this.feedId = feedId;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedId() {
        return feedId;
    }
}
