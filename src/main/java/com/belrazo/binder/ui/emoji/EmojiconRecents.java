package com.belrazo.binder.ui.emoji;

import android.content.Context;

/**
 * Keeps the emojis the user picked, for a recents page.
 */
public interface EmojiconRecents {
    void addRecentEmoji(Context context, Emojicon emojicon);
}
