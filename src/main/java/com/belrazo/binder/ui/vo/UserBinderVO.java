package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A user's binder (the user's entry for one binder) as a parcelable handle. It also keeps the
 * binder id, since a binder the user has no entry for yet is known by that id alone.
 */
public class UserBinderVO extends EntityVO {
    private String binderId;

    public UserBinderVO() {
    }

    protected UserBinderVO(Parcel in) {
        super(in);
        binderId = in.readString();
    }

    public static final Creator<UserBinderVO> CREATOR = new Creator<UserBinderVO>() {
        @Override
        public UserBinderVO createFromParcel(Parcel source) {
            return new UserBinderVO(source);
        }

        @Override
        public UserBinderVO[] newArray(int size) {
            return new UserBinderVO[size];
        }
    };

    public String getBinderId() {
        return binderId;
    }

    public void copyFrom(UserBinder userBinder) {
        copyIds(userBinder);
        if (userBinder != null) {
            binderId = userBinder.getBinderId();
        }
    }

    public UserBinder toUserBinder() {
        UserBinder userBinder = fill(new UserBinder());
        if (getItemId() == null) {
            userBinder.setBinderId(binderId);
        }
        return userBinder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(binderId);
    }
}
