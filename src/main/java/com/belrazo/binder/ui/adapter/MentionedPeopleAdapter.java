/*
 * Lays out each person as an avatar and a name, and filters the people with an Android Filter
 * whose query comes from the constraint or from setFilterString. performFiltering builds the list
 * of matches. publishResults swaps that list into mObjects under mLock, keeping the unfiltered
 * list in mOriginalValues the first time.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The people an @-mention can name: the drop-down of a mention field. The filter text is what
 * follows the '@' ("@jo" or "jo"); a person matches when their name contains it, ignoring case.
 * Choosing a person puts their name into the field.
 */
public class MentionedPeopleAdapter<T extends UserObject> extends EnhancedArrayAdapter<T> {

    public MentionedPeopleAdapter(Context context, List<T> people) {
        super(context);
        // The caller's list is stored as mObjects itself, not copied, until the first filter
        // result replaces it.
        mObjects = people;
    }

    /** The text the list is filtered with; the filter runs with the next drop-down update. */
    public void setFilterString(String filterString) {
        // Only the field is set here; nothing is filtered or redrawn until the filter runs.
        mFilterString = filterString;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.row_mentioned_people, parent, false);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        T user = getItem(position);
        if (user == null) {
            return;
        }
        MXAvatarImageView avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        name.setText(user.getName());
        // Team entries get the fixed team picture; everyone else gets their own picture, with
        // their initials passed alongside.
        if (user instanceof BinderMember && ((BinderMember) user).isTeam()) {
            avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatar.setAvatarPicture(user.getPicture(), user.getInitials());
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint falls back to mFilterString, so the filter can run without
                    // being passed any text.
                    CharSequence text = constraint != null ? constraint : mFilterString;
                    String query = text == null ? "" : text.toString().trim().toLowerCase();
                    // One leading '@' is removed after trimming and lowercasing: "  @Jo" becomes
                    // "jo", which matches "John" and "Marjorie".
                    if (query.startsWith("@")) {
                        query = query.substring(1);
                    }
                    List<T> matched = new ArrayList<>();
                    for (T user : getOriginalValues()) {
                        String name = user.getName();
                        // An empty query keeps everyone, including people with no name; otherwise
                        // a null name never matches.
                        if (query.isEmpty() || (name != null && name.toLowerCase().contains(query))) {
                            matched.add(user);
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
                    // Android runs performFiltering on a worker thread and publishResults on the
                    // main thread; the lock covers the swap of the lists.
                    synchronized (mLock) {
                        if (mOriginalValues == null) {
                            // This copy is taken only on the first publish, so mOriginalValues
                            // keeps the list as it was before any filtering.
                            mOriginalValues = new ArrayList<>(mObjects);
                        }
                        mObjects = (List<T>) results.values;
                    }
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // This is the text a chosen row puts into the field; any value that is not a
                    // UserObject gives an empty string.
                    return resultValue instanceof UserObject ? ((UserObject) resultValue).getName() : "";
                }
            };
        }
        return mFilter;
    }
}
