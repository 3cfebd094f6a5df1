package com.belrazo.sdk.chat.controller;

/**
 * Rewrites what the user typed before it is sent (e.g. to mask words); returns the text to send.
 */
public interface ChatMessageFilter {
    String filter(String message);
}
