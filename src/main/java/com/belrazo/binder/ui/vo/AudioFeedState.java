package com.belrazo.binder.ui.vo;

/**
 * Where a voice message's player stands, as the chat row shows it.
 */
public enum AudioFeedState {
    NORMAL,
    PLAYING
}
