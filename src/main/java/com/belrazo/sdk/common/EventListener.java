package com.belrazo.sdk.common;

/**
 * A host's handler for something that happened in the embedded UI (a chat was deleted, a file
 * copied), with the data it is about.
 */
public interface EventListener<T> {
    void onEvent(T data);
}
