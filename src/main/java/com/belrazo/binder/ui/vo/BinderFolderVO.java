/*
 * Holds the values copyIds takes from a folder so they can cross a Parcel. toBinderFolder rebuilds
 * a new BinderFolder from them through fill.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * A folder of a binder as a parcelable handle.
 */
public class BinderFolderVO extends EntityVO {
    public BinderFolderVO() {
    }

    protected BinderFolderVO(Parcel in) {
        // EntityVO reads the whole parcel, since nothing is added here.
        super(in);
    }

    public static final Creator<BinderFolderVO> CREATOR = new Creator<BinderFolderVO>() {
        @Override
        public BinderFolderVO createFromParcel(Parcel source) {
            return new BinderFolderVO(source);
        }

        @Override
        public BinderFolderVO[] newArray(int size) {
            return new BinderFolderVO[size];
        }
    };

    public void copyFrom(BinderFolder entity) {
        copyIds(entity);
    }

    public BinderFolder toBinderFolder() {
        // Each call builds a new entity, not the one copied from.
        return fill(new BinderFolder());
    }
}
