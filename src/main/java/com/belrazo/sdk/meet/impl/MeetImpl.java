/*
 * Wraps one UserBinder and answers every Meet query from it on each call, keeping no state of its
 * own.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

/**
 * A Meet over the user's binder of the meet.
 */
public class MeetImpl implements Meet {
    private final UserBinder meet;

    public MeetImpl(UserBinder meet) {
        this.meet = meet;
    }

    public UserBinder getUserBinder() {
        return meet;
    }

    @Override
    public String getID() {
        // Same value as getSessionKey, so MeetRepoImpl.getMeetById in effect matches on the
        // session key.
        return meet.getSessionKey();
    }

    @Override
    public String getSessionKey() {
        return meet.getSessionKey();
    }

    @Override
    public User getHost() {
        BinderMember owner = meet.getOwner();
        // A new UserImpl is made on each call; null when the binder has no owner.
        return owner != null ? new UserImpl(owner) : null;
    }

    @Override
    public boolean isInProgress() {
        return meet.isMeetStarted();
    }
}
