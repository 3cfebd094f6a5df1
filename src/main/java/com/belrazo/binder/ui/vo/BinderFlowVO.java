/*
 * Holds the values copyIds takes from a flow so they can cross a Parcel. toBinderFlow rebuilds a
 * new BinderFlow from them through fill.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderFlow;

/**
 * A flow (an item's thread) as a parcelable handle.
 */
public class BinderFlowVO extends EntityVO {
    public BinderFlowVO() {
    }

    protected BinderFlowVO(Parcel in) {
        // EntityVO reads the whole parcel, since nothing is added here.
        super(in);
    }

    public static final Creator<BinderFlowVO> CREATOR = new Creator<BinderFlowVO>() {
        @Override
        public BinderFlowVO createFromParcel(Parcel source) {
            return new BinderFlowVO(source);
        }

        @Override
        public BinderFlowVO[] newArray(int size) {
            return new BinderFlowVO[size];
        }
    };

    public void copyFrom(BinderFlow entity) {
        copyIds(entity);
    }

    public BinderFlow toBinderFlow() {
        // Each call builds a new entity, not the one copied from.
        return fill(new BinderFlow());
    }
}
