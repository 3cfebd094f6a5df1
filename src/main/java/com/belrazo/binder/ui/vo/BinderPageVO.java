/*
 * Carries a page's object id and item id across a Bundle or Intent. copyFrom takes them from a
 * BinderPage, and toBinderPage builds a new BinderPage that holds them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * A page of a binder as a parcelable handle.
 */
public class BinderPageVO extends EntityVO {
    public BinderPageVO() {
    }

    protected BinderPageVO(Parcel in) {
        super(in);
    }

    /**
     * This class needs its own CREATOR so that a parcel is read back as a BinderPageVO.
     */
    public static final Creator<BinderPageVO> CREATOR = new Creator<BinderPageVO>() {
        @Override
        public BinderPageVO createFromParcel(Parcel source) {
            return new BinderPageVO(source);
        }

        @Override
        public BinderPageVO[] newArray(int size) {
            return new BinderPageVO[size];
        }
    };

    public void copyFrom(BinderPage entity) {
        copyIds(entity);
    }

    public BinderPage toBinderPage() {
        return fill(new BinderPage());
    }
}
