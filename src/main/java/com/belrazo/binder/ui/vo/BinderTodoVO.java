/*
 * Carries a to-do's object id and item id across a Bundle or Intent. copyFrom takes them from a
 * BinderTodo, and toBinderTodo sets them on a new BinderTodo.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderTodo;

/**
 * A to-do as a parcelable handle.
 */
public class BinderTodoVO extends EntityVO {
    public BinderTodoVO() {
    }

    protected BinderTodoVO(Parcel in) {
        super(in);
    }

    public static final Creator<BinderTodoVO> CREATOR = new Creator<BinderTodoVO>() {
        @Override
        public BinderTodoVO createFromParcel(Parcel source) {
            return new BinderTodoVO(source);
        }

        @Override
        public BinderTodoVO[] newArray(int size) {
            return new BinderTodoVO[size];
        }
    };

    public void copyFrom(BinderTodo entity) {
        copyIds(entity);
    }

    /**
     * fill copies the ids as they are, so ids that were never set stay null on the returned to-do.
     */
    public BinderTodo toBinderTodo() {
        return fill(new BinderTodo());
    }
}
