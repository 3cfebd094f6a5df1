package com.belrazo.binder.ui.base;

import android.content.Context;
import android.widget.Filter;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter filtered by a text: setFilterString sets it and filter() applies it, keeping the
 * items isMatched accepts (all of them for an empty text).
 */
public abstract class FilterableArrayAdapter<T> extends EnhancedArrayAdapter<T> {
    public FilterableArrayAdapter(Context context) {
        super(context);
    }

    /**
     * Whether the item passes mFilterString; by default, whether the item's text contains it,
     * ignoring case. Subclasses with their own notion of a match override it.
     */
    protected boolean isMatched(T item) {
        return mFilterString == null
                || String.valueOf(item).toLowerCase().contains(mFilterString.toString().toLowerCase());
    }

    public void setFilterString(String filterString) {
        mFilterString = filterString;
    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    public void filter() {
        getFilter().filter(mFilterString);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> matched = new ArrayList<>();
                    for (T item : getOriginalValues()) {
                        if (constraint == null || constraint.length() == 0 || isMatched(item)) {
                            matched.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    synchronized (mLock) {
                        if (mOriginalValues == null) {
                            mOriginalValues = new ArrayList<>(mObjects);
                        }
                        mObjects = (List<T>) results.values;
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
