package com.belrazo.binder.ui.flow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Items are cast to ChecklistTemplate when matched, bound and clicked, so T must be
 * ChecklistTemplate.
 */
public class ExistChecklistAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private List<T> templates;
    private OnViewsClickListener clickListener;

    // Guards the unfiltered list used by the filter's background thread.
    protected final Object mLock = new Object();
    // To support filter
    protected Filter mFilter;
    // the saved entire entity list
    private List<T> unfilteredTemplates;
    // Which filter was used last time
    protected CharSequence mFilterString;

    public ExistChecklistAdapter(OnViewsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void filter() {
        Filter filter = getFilter();
        if (filter != null) {
            filter.filter(mFilterString);
        }
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ChecklistFilter();
        }
        return mFilter;
    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    public void setFilterString(String filterString) {
        this.mFilterString = filterString;
    }

    @Override
    public int getItemCount() {
        // setData must be called before the RecyclerView asks for a count; templates starts out
        // null.
        return templates.size();
    }

    /**
     * Filters the data based on matching with the filter pattern.
     *
     * @param t specifies the item which to be validating.
     * @return true if the item's name starts with the filter string
     */
    protected boolean isMatched(T t) {
        // An empty or null filter matches every item.
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }
        if (TextUtils.isEmpty(t.toString())) {
            return false;
        }

        String value = ((ChecklistTemplate)t).getName().toString();
        // Case-insensitive prefix match. Locale.ENGLISH keeps lowercasing independent of the
        // device locale. Filter "on" matches "Onboarding" but not "Client onboarding".
        if (!TextUtils.isEmpty(value) && value.toLowerCase(Locale.ENGLISH).startsWith((mFilterString.toString()).toLowerCase(Locale.ENGLISH))) {
            return true;
        }
        return false;
    }

    public void setData(List<T> list) {
        // Replaces the displayed list and the unfiltered list used by the filter.
        this.templates = list;
        synchronized (mLock) {
            unfilteredTemplates = list;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_exist_check_list, parent, false);
        return new ChecklistViewHolder(view);
    }

    class ChecklistViewHolder extends  BaseViewHolder {
        private TextView nameView;
        private TextView subTaskCountView;

        public ChecklistViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_checklist_name);
            subTaskCountView = (TextView) itemView.findViewById(R.id.tv_sub_task_count);
        }

        @Override
        public void onBindViewHolder(int position) {
            ChecklistTemplate checklistTemplate = (ChecklistTemplate) templates.get(position);
            if (checklistTemplate == null) {
                return;
            }
            if (nameView != null) {
                nameView.setText(checklistTemplate.getName());
            }

            if (subTaskCountView != null) {
                // The task count is passed twice: once to pick the plural form, and once as the
                // format argument.
                subTaskCountView.setText(ApplicationDelegate.getQuantityString(R.plurals.x_subtasks, checklistTemplate.getTasks().size(), checklistTemplate.getTasks().size()));
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            if (clickListener != null) {
                clickListener.onItemClick((ChecklistTemplate) templates.get(position));
            }
        }
    }

    public interface OnViewsClickListener {
        void onItemClick(ChecklistTemplate checklistTemplate);
    }

    private class ChecklistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterString) {

            FilterResults results = new FilterResults();

            // The full list is captured here if setData has not supplied it, so later runs filter
            // the list last passed to setData.
            if (unfilteredTemplates == null) {
                // We can simply lock the list object to perform operations that should be atomic.
                synchronized (mLock) {
                    unfilteredTemplates = new ArrayList<>(templates);
                }
            }

            if (filterString == null || filterString.length() == 0) {

                ArrayList<T> list;

                // We can simply lock the list object to perform operations that should be atomic.
                synchronized (mLock) {
                    // Works on a copy so the background filtering never iterates the shared list
                    // directly.
                    list = new ArrayList<>(unfilteredTemplates);
                }

                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> list;

                // We can simply lock the list object to perform operations that should be atomic.
                synchronized (mLock) {
                    list = new ArrayList<>(unfilteredTemplates);
                }

                int count = list.size();

                ArrayList<T> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    T value = list.get(i);
                    value.toString();

                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the filtered list. Later filters still start from
            // the saved unfiltered list.
            templates = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }
}
