/*
 * Holds the values copyIds takes from a member so they can cross a Parcel. toBinderMember rebuilds
 * a new BinderMember from them through fill.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderMember;

/**
 * A binder member as a parcelable handle.
 */
public class BinderMemberVO extends EntityVO {
    public BinderMemberVO() {
    }

    protected BinderMemberVO(Parcel in) {
        // EntityVO reads the whole parcel, since nothing is added here.
        super(in);
    }

    public static final Creator<BinderMemberVO> CREATOR = new Creator<BinderMemberVO>() {
        @Override
        public BinderMemberVO createFromParcel(Parcel source) {
            return new BinderMemberVO(source);
        }

        @Override
        public BinderMemberVO[] newArray(int size) {
            return new BinderMemberVO[size];
        }
    };

    public void copyFrom(BinderMember entity) {
        copyIds(entity);
    }

    public BinderMember toBinderMember() {
        // Each call builds a new entity, not the one copied from.
        return fill(new BinderMember());
    }
}
