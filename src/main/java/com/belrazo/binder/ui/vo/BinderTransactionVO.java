/*
 * Carries a transaction's object id and item id across a Bundle or Intent. copyFrom takes them
 * from a BinderTransaction, the parcel holds just those two strings in EntityVO's order, and
 * toBinderTransaction builds a new BinderTransaction with them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderTransaction;

/**
 * A transaction (a sequence of steps) as a parcelable handle.
 */
public class BinderTransactionVO extends EntityVO {
    public BinderTransactionVO() {
    }

    protected BinderTransactionVO(Parcel in) {
        super(in);
    }

    public static final Creator<BinderTransactionVO> CREATOR = new Creator<BinderTransactionVO>() {
        @Override
        public BinderTransactionVO createFromParcel(Parcel source) {
            return new BinderTransactionVO(source);
        }

        @Override
        public BinderTransactionVO[] newArray(int size) {
            return new BinderTransactionVO[size];
        }
    };

    /**
     * A null transaction leaves the ids unchanged.
     */
    public void copyFrom(BinderTransaction entity) {
        copyIds(entity);
    }

    public BinderTransaction toBinderTransaction() {
        return fill(new BinderTransaction());
    }
}
