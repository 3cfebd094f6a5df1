// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a message of a meet's chat.
package com.belrazo.binder.model.entity;

import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;

/** A "chat_message" item of a meet binder: text, sender (sender_id, a user) and time. */
public class MxChatMessage extends EntityBase implements ChatMessage {
    public MxChatMessage() {
    }

    /** The sender's roster in the meet. */
    @Override
    public Participant getSender() {
        for (String rosterId : store().findItems(getObjectId(), "roster", "user_id", str("sender_id"))) {
            return itemWithId(rosterId, SessionRoster::new);
        }
        return null;
    }

    @Override
    public String getMessage() {
        return str("text");
    }

    @Override
    public long getCreatedTime() {
        return num("created_time");
    }
}
