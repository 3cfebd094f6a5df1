/*
 * Every mutator changes mObjects under mLock, and mOriginalValues too once a filter has run, then
 * notifies the list unless notification is suspended. Filtering works on a snapshot from
 * getOriginalValues. Publishing a result keeps the full list in mOriginalValues and swaps mObjects
 * for the result. Once a result has been published the adapter stays in this two-list state, and
 * later mutators keep both lists in step.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter like ArrayAdapter whose list and filter state subclasses can reach, and whose
 * rows are made in two steps: newView creates a row for a position (and view type) and bindView
 * fills it, for new and recycled rows alike. While a filter is applied, mOriginalValues holds the
 * whole list and mObjects the shown part.
 */
public abstract class EnhancedArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Guards both lists between the UI thread and the filter's worker thread.
     */
    protected final Object mLock = new Object();
    protected List<T> mObjects;
    /**
     * Null until the first filter result is published, then kept for the adapter's lifetime.
     */
    protected ArrayList<T> mOriginalValues;
    protected Filter mFilter;
    protected CharSequence mFilterString;
    /**
     * Cleared by setNotifyOnChange(false) and set again by any notifyDataSetChanged call.
     */
    private boolean mNotifyOnChange = true;
    private final Context mContext;

    public EnhancedArrayAdapter(Context context) {
        this.mContext = context;
        this.mObjects = new ArrayList<>();
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are created only when the list has none to recycle. A recycled row is bound as is,
        // so it must suit the position's view type.
        if (view == null) {
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range gives null instead of an exception.
        return position >= 0 && position < mObjects.size() ? mObjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows before it are added or removed.
        return position;
    }

    /** -1 when the item is not shown. */
    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public void add(T object) {
        synchronized (mLock) {
            // While filtered, the new item is shown even if it does not match, until the filter
            // runs again.
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            }
            mObjects.add(object);
        }
        changed();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            }
            mObjects.addAll(collection);
        }
        changed();
    }

    @SafeVarargs
    public final void addAll(T... items) {
        addAll(Arrays.asList(items));
    }

    public void insert(T object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // The shown-list index is clamped for the whole list. For example, with 3 of 10
                // items shown, index 3 inserts at 3 in both lists. An index above getCount() makes
                // ArrayList throw.
                mOriginalValues.add(Math.min(index, mOriginalValues.size()), object);
            }
            mObjects.add(index, object);
        }
        changed();
    }

    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Each list loses only its first equal element.
                mOriginalValues.remove(object);
            }
            mObjects.remove(object);
        }
        changed();
    }

    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            mObjects.clear();
        }
        changed();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.sort(mOriginalValues, comparator);
            }
            Collections.sort(mObjects, comparator);
        }
        changed();
    }

    /** With false, list changes wait for the next notifyDataSetChanged. */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notify call, including the one from publishResults, ends a suspension set by
        // setNotifyOnChange(false).
        mNotifyOnChange = true;
    }

    private void changed() {
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /** The whole list, filtered or not. */
    public List<T> getOriginalValues() {
        synchronized (mLock) {
            // Returns a copy so the filter can iterate while the lists change.
            return mOriginalValues != null ? new ArrayList<>(mOriginalValues) : new ArrayList<>(mObjects);
        }
    }

    /** Keeps items whose text starts with the filter text; subclasses usually bring their own. */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults results = new FilterResults();
                    List<T> all = getOriginalValues();
                    // A null or empty prefix restores the whole list.
                    if (prefix == null || prefix.length() == 0) {
                        results.values = all;
                        results.count = all.size();
                        return results;
                    }
                    String p = prefix.toString().toLowerCase();
                    List<T> matched = new ArrayList<>();
                    for (T item : all) {
                        // Matching lower-cases each item's text in the default locale. The prefix
                        // "ab" keeps "Abc" but not "cab", and a null item compares as "null".
                        if (String.valueOf(item).toLowerCase().startsWith(p)) {
                            matched.add(item);
                        }
                    }
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    synchronized (mLock) {
                        // The first result saves the unfiltered list before mObjects is replaced.
                        if (mOriginalValues == null) {
                            mOriginalValues = new ArrayList<>(mObjects);
                        }
                        mObjects = (List<T>) results.values;
                    }
                    // Notifies whatever the setNotifyOnChange setting is.
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
