/*
 * Carries a binder's object id and item id across a Bundle or Intent. copyFrom takes them from a
 * BinderObject, EntityVO writes and reads them as two strings, and toBinderObject builds a new
 * BinderObject that holds them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderObject;

/**
 * A binder as a parcelable handle.
 */
public class BinderObjectVO extends EntityVO {
    public BinderObjectVO() {
    }

    protected BinderObjectVO(Parcel in) {
        super(in);
    }

    /**
     * This class needs its own CREATOR so that a parcel is read back as a BinderObjectVO.
     */
    public static final Creator<BinderObjectVO> CREATOR = new Creator<BinderObjectVO>() {
        @Override
        public BinderObjectVO createFromParcel(Parcel source) {
            return new BinderObjectVO(source);
        }

        @Override
        public BinderObjectVO[] newArray(int size) {
            return new BinderObjectVO[size];
        }
    };

    public void copyFrom(BinderObject entity) {
        copyIds(entity);
    }

    public BinderObject toBinderObject() {
        return fill(new BinderObject());
    }
}
