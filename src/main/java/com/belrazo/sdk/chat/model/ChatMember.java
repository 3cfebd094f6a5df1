package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

/** A user in a chat, with their rights in it. */
public interface ChatMember extends User {
    Chat.MemberAccessType getAccessType();

    /** The member's job title. */
    String getTitle();
}
