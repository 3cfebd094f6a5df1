/*
 * Adapts a BinderMember to ChatMember. User fields come from UserImpl, the title from the user's
 * record in the store, and the access type from the member's flags.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;

/** A ChatMember read from the binder's member item. */
public class ChatMemberImpl extends UserImpl implements ChatMember {
    private final BinderMember member;

    public ChatMemberImpl(BinderMember member) {
        super(member);
        this.member = member;
    }

    @Override
    public String getTitle() {
        Object title = MxStore.getInstance().value(member.getUserId(), null, "job_title");
        // A missing title stays null; any other stored value is turned into a string.
        return title == null ? null : String.valueOf(title);
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        // Flags are checked in the order owner, editor, viewer, and the first one set wins. If
        // none is set, the result is NONE.
        if (member.isOwner()) {
            return Chat.MemberAccessType.OWNER;
        }
        if (member.isEditor()) {
            return Chat.MemberAccessType.EDITOR;
        }
        return member.isViewer() ? Chat.MemberAccessType.VIEWER : Chat.MemberAccessType.NONE;
    }
}
