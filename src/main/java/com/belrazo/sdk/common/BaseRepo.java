package com.belrazo.sdk.common;

import java.util.List;

/** The entities of one kind the signed-in user has, and one listener for their changes. */
public interface BaseRepo<T> {
    interface OnRepoChangedListener<T> {
        void onCreated(List<T> items);

        void onUpdated(List<T> items);

        void onDeleted(List<T> items);
    }

    /** The current entities. */
    List<T> getList();

    /** Sets the one listener; null stops the notifications. */
    void setOnChangedListener(OnRepoChangedListener<T> listener);
}
