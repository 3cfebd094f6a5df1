/*
 * Wraps the core's user object as the host-facing User, and each getter reads straight through to
 * it. Parcelling writes only the object's object id and id, and reading builds a new user object
 * from those two strings, so only those two values cross the parcel. fetchAvatar answers at once
 * with the stored picture address.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

/**
 * A User over the SDK's user object; parcelable, so it can be handed to a screen in its
 * arguments.
 */
public class UserImpl implements User, Parcelable {
    private final UserObject userObject;

    public UserImpl(UserObject userObject) {
        this.userObject = userObject;
    }

    protected UserImpl(Parcel in) {
        // The two reads must follow writeToParcel's order: object id first, then id.
        userObject = new UserObject(in.readString(), in.readString());
    }

    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel source) {
            return new UserImpl(source);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };

    public UserObject getUserObject() {
        return userObject;
    }

    @Override
    public String getUniqueId() {
        return userObject.getUniqueId();
    }

    @Override
    public String getFirstName() {
        return userObject.getFirstName();
    }

    @Override
    public String getLastName() {
        return userObject.getLastName();
    }

    @Override
    public String getEmail() {
        return userObject.getEmail();
    }

    @Override
    public String getOrgId() {
        return userObject.getOrgId();
    }

    @Override
    public boolean isMyself() {
        return userObject.isMyself();
    }

    /** The picture address is what the core keeps; there is nothing to fetch first. */
    @Override
    public void fetchAvatar(ApiCallback<String> callback) {
        if (callback != null) {
            // Called synchronously on the caller's thread; a null callback is skipped.
            callback.onCompleted(userObject.getPicture2x());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order pairs with the Parcel constructor; a new field has to be written and read at
        // the same place on both sides.
        dest.writeString(userObject.getObjectId());
        dest.writeString(userObject.getId());
    }
}
