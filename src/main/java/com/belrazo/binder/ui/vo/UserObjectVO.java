/*
 * Carries a user's ids as a parcelable handle. copyFrom and toUserObject both delegate to the
 * parent class's id helpers, and the class adds no fields of its own.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.UserObject;

/**
 * A user as a parcelable handle.
 */
public class UserObjectVO extends EntityVO {
    public UserObjectVO() {
    }

    protected UserObjectVO(Parcel in) {
        // Reads only what the parent class wrote, because writeToParcel is not overridden here and
        // the parcel layout is the parent's alone.
        super(in);
    }

    public static final Creator<UserObjectVO> CREATOR = new Creator<UserObjectVO>() {
        @Override
        public UserObjectVO createFromParcel(Parcel source) {
            return new UserObjectVO(source);
        }

        @Override
        public UserObjectVO[] newArray(int size) {
            return new UserObjectVO[size];
        }
    };

    public void copyFrom(UserObject entity) {
        copyIds(entity);
    }

    public UserObject toUserObject() {
        return fill(new UserObject());
    }
}
