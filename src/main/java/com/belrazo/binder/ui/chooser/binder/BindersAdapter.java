/*
 * Lists a user's binders with case-insensitive filtering by display title. It can also sort the
 * list so the current binder comes first and the rest follow by recency. BinderFilter takes a
 * one-time snapshot of the full list into mOriginalValues and filters copies of that snapshot.
 * publishResults then swaps the visible mObjects list. Rows are split into two view types,
 * conversations and other binders. setCurrentBinderId must be called before sort() for the pinning
 * to apply.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BindersAdapter extends FilterableArrayAdapter<UserBinder> {

    /**
     * Only stored and exposed through isScrolling/setScrolling; nothing in this class reads it.
     */
    private boolean scrolling = false;
    private String currentBinderId;

    public BindersAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new BinderFilter();
        }
        return mFilter;
    }

    /**
     * A binder with an empty display title never matches. An empty filter string matches every
     * other binder. Example: filter "Proj" against title "My project" lowercases both, finds
     * "proj" at index 3, and keeps the binder.
     */
    @Override
    protected boolean isMatched(UserBinder item) {
        String name = BinderUtil.getDisplayTitle(item);
        if (TextUtils.isEmpty(name))
            return false;

        if (!TextUtils.isEmpty(mFilterString)) {
            if (name.toLowerCase(Locale.ENGLISH).indexOf(
                    mFilterString.toString().toLowerCase(Locale.ENGLISH)) == -1) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void bindView(View view, Context context, int position) {

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int rid) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Conversations get type 1; ordinary binders and a null item get type 0, matching the count of
     * 2 above.
     */
    @Override
    public int getItemViewType(int position) {
        UserBinder binder = super.getItem(position);
        if (binder == null)
            return 0;

        if (binder.isConversation()) {
            return 1;
        }
        return 0;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public class ViewHolder {
        public ImageView extIndicator;
        public BinderCoverContainer cover;
        public TextView text;
        public TextView text2;
        public ImageView accessory;

        public RoundedImageView icon;
    }

    /**
     * Orders the current binder first, then newer activity before older, then by title. Example:
     * feed timestamps 200 and 100 return -1, so the 200 binder comes first.
     */
    private Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            if (isCurrentBinder(lhs)) {
                return -1;
            }

            if (isCurrentBinder(rhs)) {
                return 1;
            }

            // The last feed timestamp is used when positive; otherwise the binder's updated time
            // stands in, so binders with no feed still sort by recency.
            long ts1 = lhs.getLastFeedTimestamp() > 0 ? lhs.getLastFeedTimestamp() : lhs
                    .getUpdatedTime();
            long ts2 = rhs.getLastFeedTimestamp() > 0 ? rhs.getLastFeedTimestamp() : rhs
                    .getUpdatedTime();
            if (ts1 > ts2) {
                return -1;
            } else if (ts1 < ts2) {
                return 1;
            } else {
                String name1 = BinderUtil.getDisplayTitle(lhs);
                String name2 = BinderUtil.getDisplayTitle(rhs);
                // If either title is null, equal timestamps give 0, leaving that pair's order to
                // the sort algorithm.
                if (name1 != null && name2 != null) {
                    return name1.compareToIgnoreCase(name2);
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * The filter for {@link UserBinder}.
     */
    private class BinderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Snapshots the unfiltered list once, so every later filter runs against the full set
            // rather than a previous result.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<UserBinder>(mObjects);
                }
            }

            // A null or empty prefix returns a copy of the whole snapshot, undoing any earlier
            // filter.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<UserBinder> list;
                synchronized (mLock) {
                    list = new ArrayList<UserBinder>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<UserBinder> values;
                synchronized (mLock) {
                    values = new ArrayList<UserBinder>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();

                for (int i = 0; i < count; i++) {
                    final UserBinder value = values.get(i);
                    // Each item is kept only when isMatched accepts it; that check compares
                    // against mFilterString.
                    if (isMatched(value))
                        newValues.add(value);
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            mObjects = (List<UserBinder>) results.values;
            // An empty result invalidates the list instead of only notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public void setCurrentBinderId(String currentBinderId) {
        this.currentBinderId = currentBinderId;
    }

    /**
     * With no current binder id set, no binder is pinned to the top.
     */
    private boolean isCurrentBinder(UserBinder userBinder) {
        if (TextUtils.isEmpty(currentBinderId)) {
            return false;
        }
        return TextUtils.equals(currentBinderId, userBinder.getBinderId());
    }

    public void sort() {
        sort(binderComparator);
    }
}
