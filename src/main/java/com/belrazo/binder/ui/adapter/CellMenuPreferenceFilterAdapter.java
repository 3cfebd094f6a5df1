/*
 * Adds case-insensitive keyword search to the settings list adapter, matching on each item's
 * label, detail text and subtitle. getFilter builds a KeywordFilter. On its first run the filter
 * saves a snapshot of the unfiltered items. Each run copies that snapshot, keeps the items that
 * match the keyword, and replaces the adapter's visible list with them. setMatchedIfKeywordEmpty
 * controls what an empty keyword does.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class CellMenuPreferenceFilterAdapter extends CellMenuPreferenceAdapter {

    /**
     * True by default, so an empty search keeps every item; when false, an empty search leaves the
     * list with nothing.
     */
    private boolean matchedIfKeywordEmpty = true;

    public CellMenuPreferenceFilterAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call; all of them share the adapter's lock and its saved
        // original list.
        return new KeywordFilter();
    }

    public void setMatchedIfKeywordEmpty(boolean matched) {
        matchedIfKeywordEmpty = matched;
    }

    private class KeywordFilter extends Filter {
        /**
         * Checks the label, then the detail, then the subtitle, each lowercased, and returns on
         * the first substring hit: keyword "wi" matches the label "Wi-Fi" through "wi-fi". An item
         * with none of the three, such as a header, never matches a non-empty keyword.
         */
        protected boolean matchesKeyword(CellMenuRowItem item, String keyword) {
            if (keyword == null) {
                return true;
            }

            if (keyword.length() == 0) {
                return matchedIfKeywordEmpty;
            }

            CharSequence provideLabel = item.mProvidedLabel;
            if (provideLabel != null) {
                provideLabel = provideLabel.toString().toLowerCase();
                if (provideLabel.toString().indexOf(keyword) != -1) {
                    return true;
                }
            }

            CharSequence providedDetail = item.mProvidedDetail;
            if (providedDetail != null) {
                providedDetail = providedDetail.toString().toLowerCase();
                if (providedDetail.toString().indexOf(keyword) != -1) {
                    return true;
                }
            }

            CharSequence text = item.mSubTitleText;
            if (text != null) {
                text = text.toString().toLowerCase();
                if (text.toString().indexOf(keyword) != -1) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run saves the current items as the unfiltered source, so every later
            // search starts from the full list and not from an earlier result.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<CellMenuRowItem>(mObjects);
                }
            }

            // A null prefix matches every item
            String keyword = prefix == null ? null : prefix.toString().toLowerCase();

            final List<CellMenuRowItem> list;
            synchronized (mLock) {
                // The list is copied under the lock, so the loop below reads a stable list while
                // filtering runs off the UI thread.
                list = new ArrayList<CellMenuRowItem>(mOriginalValues);
            }

            int count = list.size();
            final ArrayList<CellMenuRowItem> newValues = new ArrayList<CellMenuRowItem>();

            for (int i = 0; i < count; i++) {
                final CellMenuRowItem value = list.get(i);
                if (matchesKeyword(value, keyword)) {
                    newValues.add(value);
                }
            }

            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The matches become the visible list; an empty result invalidates the data set
            // instead of only reporting a change.
            mObjects = (List<CellMenuRowItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
