package com.belrazo.sdk.chat.model;

/**
 * A to-do of a conversation as the host app sees it.
 */
public interface Todo {
    String getId();

    String getName();

    boolean isCompleted();
}
