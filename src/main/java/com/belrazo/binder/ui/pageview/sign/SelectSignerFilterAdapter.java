/*
 * A RecyclerView adapter that lists candidate signers, narrowed by a text query and leaving out
 * anyone already picked. Each state change (new users, a pick, a removal, setAdded) re-runs the
 * one Filter with lastQuery; performFiltering builds the list, and publishResults swaps it in and
 * redraws. Rows are built in code as a vertical name and email pair. A tap records the user in
 * picked, marks myselfAdded for the user's own entry, tells the listener, then refilters so the
 * row disappears.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import android.widget.Filter;
import android.widget.Filterable;

/**
 * The people matching what is typed (name or email), less the ones already picked. Picking one
 * takes them out of the list until they are removed from the signers again.
 */
public class SelectSignerFilterAdapter extends RecyclerView.Adapter<SelectSignerFilterAdapter.ViewHolder>
        implements Filterable {

    public interface OnItemClickListener {
        void onItemClick(UserObject item, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView email;

        ViewHolder(LinearLayout row, TextView name, TextView email) {
            super(row);
            this.name = name;
            this.email = email;
        }
    }

    /**
     * The full candidate list is a copy of what setUserObjects received, so later changes to the
     * caller's list do not show.
     */
    private List<UserObject> users = new ArrayList<>();
    /**
     * What the rows show; it is replaced only in publishResults.
     */
    private List<UserObject> shown = new ArrayList<>();
    /**
     * A hash set, so UserObject's equals and hashCode decide whether removeSelectSignee finds a
     * user.
     */
    private final Set<UserObject> picked = new HashSet<>();
    private boolean myselfAdded;
    private OnItemClickListener listener;
    /**
     * Only the last published query is kept, so each refilter after a change re-applies what was
     * typed last.
     */
    private CharSequence lastQuery = "";
    private Filter filter;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setUserObjects(List<UserObject> users) {
        this.users = new ArrayList<>(users);
        getFilter().filter(lastQuery);
    }

    /** Whether the signed-in user is among the signers already. */
    public void setAdded(boolean added) {
        myselfAdded = added;
        getFilter().filter(lastQuery);
    }

    /** The signer was removed: they can be picked again. */
    public void removeSelectSignee(UserObject user) {
        // myselfAdded is not reset here, so the user's own entry stays hidden until
        // setAdded(false).
        picked.remove(user);
        getFilter().filter(lastQuery);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels: at density 2 this is 24 px at the sides and 12 px at top and bottom.
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView email = new TextView(parent.getContext());
        email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.addView(name);
        row.addView(email);
        return new ViewHolder(row, name, email);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final UserObject user = shown.get(position);
        holder.name.setText(user.getName());
        holder.email.setText(user.getEmail());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, and a row being removed reports NO_POSITION and is
            // ignored. The position passed on is in the list shown before the refilter.
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            picked.add(user);
            if (user.isMyself()) {
                myselfAdded = true;
            }
            if (listener != null) {
                listener.onItemClick(user, at);
            }
            getFilter().filter(lastQuery);
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        // One Filter is made lazily and reused, so a new request cancels one still waiting to run.
        if (filter != null) {
            return filter;
        }
        filter = new Filter() {
            // This runs on the Filter's worker thread, while publishResults runs back on the UI
            // thread.
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // The query is trimmed and lower-cased, so "  Ann " becomes "ann" and matches a
                // name such as "Joann"; an empty query keeps everyone not excluded.
                String q = query == null ? "" : query.toString().trim().toLowerCase(Locale.ROOT);
                List<UserObject> result = new ArrayList<>();
                for (UserObject user : users) {
                    if (picked.contains(user) || (myselfAdded && user.isMyself())) {
                        continue;
                    }
                    // A null name or email counts as empty, so such a user matches only through
                    // the other field or an empty query.
                    String name = user.getName() == null ? "" : user.getName().toLowerCase(Locale.ROOT);
                    String email = user.getEmail() == null ? "" : user.getEmail().toLowerCase(Locale.ROOT);
                    if (TextUtils.isEmpty(q) || name.contains(q) || email.contains(q)) {
                        result.add(user);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                lastQuery = query == null ? "" : query;
                shown = (List<UserObject>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
