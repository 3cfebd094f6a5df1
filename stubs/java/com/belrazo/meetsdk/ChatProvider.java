// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the meet chat component.
package com.belrazo.meetsdk;

import java.util.List;

public interface ChatProvider {
    interface OnChatEventListener {
        /** A message arrived from any participant, me included. */
        void onChatMessageReceived(ChatMessage message);
    }

    /** The messages of the meet so far, oldest first. */
    List<ChatMessage> getMessages();

    void sendMessage(String text, ApiCallback<Void> callback);
}
