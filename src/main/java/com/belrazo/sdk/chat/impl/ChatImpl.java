/*
 * Wraps the user's entry for a binder (UserBinder). Most answers come from that entry, or from a
 * BinderObject built from the binder id at call time, so nothing is cached on the instance. Tags
 * live in a static concurrent map keyed by binder id; each inner map is a plain HashMap. A parcel
 * holds only the binder id, and unparceling pairs it with the user signed in at that moment.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Chat over the user's binder of the conversation. The tags are kept per binder for the life of
 * the process, so every Chat of the same conversation sees them. A parcel carries the binder id.
 */
public class ChatImpl implements Chat {
    /**
     * Entries are never removed, so a deleted chat's tags remain until the process ends.
     */
    private static final Map<String, Map<String, String>> TAGS = new ConcurrentHashMap<>();

    private final UserBinder userBinder;

    public ChatImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public String getId() {
        return userBinder.getBinderId();
    }

    @Override
    public String getTopic() {
        return BinderUtil.getDisplayTitle(userBinder);
    }

    @Override
    public boolean isIndividualChat() {
        // Both conditions must hold. A conversation with three members is not individual, and
        // neither is a two-member binder without the conversation flag.
        return userBinder.isConversation() && new BinderObject(getId()).getMemberCount() == 2;
    }

    @Override
    public int getUnreadFeedCount() {
        return userBinder.getUnreadFeedCount();
    }

    @Override
    public boolean isAccepted() {
        // Null means the user is not in the binder's member list, which counts as not accepted.
        BinderMember me = new BinderObject(getId()).getMyselfInBinder();
        return me != null && me.getStatus() == BinderMember.STATUS_MEMBER;
    }

    @Override
    public User getOwner() {
        BinderMember owner = userBinder.getOwner();
        return owner != null ? new UserImpl(owner) : null;
    }

    @Override
    public User getIndividualPeerMember() {
        // Returns the first member that is neither a team nor the current user. The result is a
        // ChatMemberImpl, which ChatRepoImpl casts to UserImpl.
        if (!isIndividualChat()) {
            return null;
        }
        for (BinderMember m : new BinderObject(getId()).getMembers(false)) {
            if (!m.isTeam() && !m.isMyself()) {
                return new ChatMemberImpl(m);
            }
        }
        return null;
    }

    @Override
    public ChatDetail getChatDetail() {
        return new ChatDetailImpl(getId());
    }

    @Override
    public long getUpdatedTime() {
        // Uses the later of the two times. For example, updated 100 and last feed 250 gives 250.
        return Math.max(userBinder.getUpdatedTime(), userBinder.getLastFeedTimestamp());
    }

    /** The setting setMute sends, kept on the user's binder. */
    @Override
    public boolean isMute() {
        // Only the exact string "true" counts as muted; null or any other value means not muted.
        return "true".equals(SdkFactory.getBinderSdk().getPropertyStringValue(userBinder.getObjectId(), userBinder.getId(),
                "is_notification_off"));
    }

    @Override
    public Map<String, String> getTags() {
        // The first read creates an empty map. The map is returned live, so a write through one
        // ChatImpl is seen by every ChatImpl of the same binder.
        return TAGS.computeIfAbsent(getId(), id -> new HashMap<>());
    }

    @Override
    public void fetchCover(ApiCallback<String> callback) {
        if (callback != null) {
            // The value is read synchronously from the store and may be null.
            callback.onCompleted(SdkFactory.getBinderSdk().getPropertyStringValue(getId(), null, "cover_path"));
        }
    }

    /** Mute turns the conversation's notifications off. */
    @Override
    public void setMute(boolean mute, final ApiCallback<Void> callback) {
        BinderInteractorImpl interactor = new BinderInteractorImpl();
        // The interactor is loaded before the change and cleaned up after it.
        interactor.load(getId(), null);
        interactor.setSendNotificationOff(mute);
        interactor.cleanup();
        // Success is reported unconditionally; no error from the interactor reaches the callback.
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written; every other value is read again after unparceling.
        dest.writeString(getId());
    }

    public static final Parcelable.Creator<ChatImpl> CREATOR = new Parcelable.Creator<ChatImpl>() {
        @Override
        public ChatImpl createFromParcel(Parcel in) {
            // The user id is read at unparcel time, so the chat refers to that user's entry for
            // the binder.
            return new ChatImpl(UserBinder.of(SdkFactory.getBinderSdk().getUserId(), in.readString()));
        }

        @Override
        public ChatImpl[] newArray(int size) {
            return new ChatImpl[size];
        }
    };
}
