// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// a message of the meet chat.
package com.belrazo.meetsdk;

public interface ChatMessage {
    Participant getSender();

    String getMessage();

    long getCreatedTime();
}
