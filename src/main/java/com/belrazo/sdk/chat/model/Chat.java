package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

/**
 * A conversation as the host app sees it. Screens get it in their arguments ("chatObj"), so it is
 * parcelable.
 */
public interface Chat extends Parcelable {
    /** A member's rights in a conversation. */
    enum MemberAccessType {
        NONE,
        VIEWER,
        EDITOR,
        OWNER
    }

    /** The conversation's binder id. */
    String getId();

    String getTopic();

    /** A conversation between two people only. */
    boolean isIndividualChat();

    int getUnreadFeedCount();

    /** The user joined it (an invitation not yet accepted is false). */
    boolean isAccepted();

    User getOwner();

    /** The other person of an individual chat; null for a group chat. */
    User getIndividualPeerMember();

    /** Members, description and settings of the conversation. */
    ChatDetail getChatDetail();

    /** When the conversation last changed, in milliseconds. */
    long getUpdatedTime();

    /** Its notifications are off. */
    boolean isMute();

    /** The host's own values kept with the conversation. */
    Map<String, String> getTags();

    void fetchCover(ApiCallback<String> callback);

    void setMute(boolean mute, ApiCallback<Void> callback);
}
