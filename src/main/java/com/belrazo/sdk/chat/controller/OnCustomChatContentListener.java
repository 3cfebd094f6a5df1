package com.belrazo.sdk.chat.controller;

/**
 * Lets the host attach its own data to what the user posts in a chat: asked once for each new
 * message, file or to-do, with the kind of content ("text", "voice", "file", "todo"). The
 * returned string is stored with the content as its custom data; null adds nothing.
 */
public interface OnCustomChatContentListener {
    String onCreateCustomData(String contentType);
}
