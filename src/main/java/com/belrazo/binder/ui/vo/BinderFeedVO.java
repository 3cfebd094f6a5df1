/*
 * Wraps a feed's values, copied in by copyIds, so they can pass through a Parcel. toBinderFeed
 * turns them back into a fresh BinderFeed.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * A feed (chat message or activity) as a parcelable handle.
 */
public class BinderFeedVO extends EntityVO {
    public BinderFeedVO() {
    }

    protected BinderFeedVO(Parcel in) {
        // This class has no fields of its own, so EntityVO reads everything.
        super(in);
    }

    /**
     * Parcelable needs this to rebuild this exact subtype.
     */
    public static final Creator<BinderFeedVO> CREATOR = new Creator<BinderFeedVO>() {
        @Override
        public BinderFeedVO createFromParcel(Parcel source) {
            return new BinderFeedVO(source);
        }

        @Override
        public BinderFeedVO[] newArray(int size) {
            return new BinderFeedVO[size];
        }
    };

    public void copyFrom(BinderFeed entity) {
        copyIds(entity);
    }

    public BinderFeed toBinderFeed() {
        return fill(new BinderFeed());
    }
}
