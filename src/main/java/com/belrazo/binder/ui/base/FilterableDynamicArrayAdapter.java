package com.belrazo.binder.ui.base;

import android.content.Context;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter whose list keeps changing while it is filtered: the whole list is kept apart
 * from the shown one, items added later are shown only when they pass the current filter text,
 * and a comparator (when getComparator gives one) keeps both lists in order. Filtering runs at
 * once, on the caller's thread.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends EnhancedArrayAdapter<T> {
    private String filterText = "";
    private final List<T> all = new ArrayList<>();

    public FilterableDynamicArrayAdapter(Context context) {
        super(context);
    }

    /** Whether the item passes the filter text. */
    public abstract boolean isMatched(T item, String filterText);

    /** The order of the list, or null to keep the order items come in. */
    protected abstract Comparator<? super T> getComparator();

    /** Shows the items that pass the text; "" shows all. */
    public void filter(String text) {
        filterText = text != null ? text : "";
        synchronized (mLock) {
            mObjects = new ArrayList<>();
            for (T item : all) {
                if (isMatched(item, filterText)) {
                    mObjects.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public String getFilterText() {
        return filterText;
    }

    @Override
    public void add(T object) {
        synchronized (mLock) {
            all.add(object);
            if (isMatched(object, filterText)) {
                mObjects.add(object);
            }
            sortLists();
        }
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            for (T object : collection) {
                all.add(object);
                if (isMatched(object, filterText)) {
                    mObjects.add(object);
                }
            }
            sortLists();
        }
        notifyDataSetChanged();
    }

    @Override
    public void insert(T object, int index) {
        synchronized (mLock) {
            int pos = Math.min(index, all.size());
            all.add(pos, object);
            if (isMatched(object, filterText)) {
                int shown = 0;
                for (int i = 0; i < pos; i++) {
                    if (isMatched(all.get(i), filterText)) {
                        shown++;
                    }
                }
                mObjects.add(Math.min(shown, mObjects.size()), object);
            }
            sortLists();
        }
        notifyDataSetChanged();
    }

    @Override
    public void remove(T object) {
        synchronized (mLock) {
            all.remove(object);
            mObjects.remove(object);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            all.clear();
            mObjects.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public List<T> getOriginalValues() {
        synchronized (mLock) {
            return new ArrayList<>(all);
        }
    }

    private void sortLists() {
        Comparator<? super T> comparator = getComparator();
        if (comparator != null) {
            Collections.sort(all, comparator);
            Collections.sort(mObjects, comparator);
        }
    }
}
