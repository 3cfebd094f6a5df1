/*
 * Shows a picker dialog for choosing one agent from a list passed in the fragment arguments and
 * returns the choice to the target fragment. The full list is kept in `agents`. A
 * SortedList-backed adapter shows the rows sorted by first name. Each search change filters the
 * full list again and merges the result into the adapter. Tapping a row stores that agent in the
 * dialog's own binding, which is the current selection. The Done menu item sends that selection
 * with RESULT_OK, and the navigation button sends RESULT_CANCELED with no data.
 */
package app.diversion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import app.ui.binding.AgentSelectItemBinding;
import app.ui.binding.DistributionGroupAgentsBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AgentSelectDialog extends ActionBarDialogFragment implements SearchView.OnQueryTextListener {
    /**
     * Unfiltered source list. Each query filters from here rather than from the adapter's current
     * rows, so deleting characters brings hidden agents back.
     */
    private ArrayList<DistributionGroup.AgentDTO> agents = new ArrayList<>();
    private DistributionGroupAgentsBinding binding;
    private AgentAdapter adapter;

    /**
     * Orders adapter rows with String.compareTo, which is case-sensitive: uppercase letters sort
     * before lowercase ones, so "Zoe" comes before "adam".
     */
    private static final Comparator<DistributionGroup.AgentDTO> FIRST_NAME_COMPARATOR = new Comparator<DistributionGroup.AgentDTO>() {
        @Override
        public int compare(DistributionGroup.AgentDTO o1, DistributionGroup.AgentDTO o2) {
            return o1.getFirstName().compareTo(o2.getFirstName());
        }
    };


    /**
     * Case-insensitive prefix match on first name or last name, using the default locale. For
     * example, query "jo" keeps both "John Smith" and "Anna Jones". An empty query keeps every
     * agent, because every string starts with "".
     */
    private static List<DistributionGroup.AgentDTO> filterAgents(List<DistributionGroup.AgentDTO> agents, String query) {
        query = query.toLowerCase();
        final List<DistributionGroup.AgentDTO> filteredList = new ArrayList<>();
        for (DistributionGroup.AgentDTO agent : agents) {
            final String firstName = agent.getFirstName().toLowerCase();
            if (firstName.startsWith(query)) {
                filteredList.add(agent);
            }
            final String lastName = agent.getLastName().toLowerCase();
            if (lastName.startsWith(query)) {
                filteredList.add(agent);
            }
        }
        return filteredList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container passed in is not used for
        // layout params.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.agent_select_dialog, null, false);
        adapter = new AgentAdapter(getActivity(), FIRST_NAME_COMPARATOR);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);
        // The arguments must be set before the dialog is created, since getArguments() is
        // dereferenced directly. A present "agent_arraylist" replaces the empty default list.
        if (getArguments().containsKey("agent_arraylist"))
            agents = getArguments().getParcelableArrayList("agent_arraylist");
        // A preselected agent under "selected_agent" becomes the binding's agent. That binding
        // value is what Done returns, so it stays the selection until a row is tapped.
        if (getArguments().containsKey("selected_agent"))
            binding.setAgent(getArguments().getParcelable("selected_agent"));
        adapter.addAgents(agents);
        final Toolbar toolbar = binding.toolbar;
        toolbar.inflateMenu(R.menu.agent_select_menu);
        toolbar.setTitle(R.string.change_assignee);
        setupSearchView(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Done packs the binding's current agent under the same "selected_agent" key used
                // to read the preselection.
                if (item.getItemId() == R.id.rp_picker_done_item) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("selected_agent", binding.getAgent());
                    intent.putExtras(b); //Put result in Intent
                    dismiss();
                    // A target fragment must have been set with setTargetFragment, otherwise
                    // getTargetFragment() returns null here.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                // Returning false leaves the click unconsumed for every item, including Done.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel passes null as the result Intent, so the target gets no extras.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dismiss();
            }
        });
        return binding.getRoot();
    }

    /**
     * Wires the toolbar's search item to this listener. It returns quietly when the menu or the
     * action_search item is absent, leaving the list unfiltered.
     */
    private void setupSearchView(Toolbar toolbar) {
        final Menu menu = toolbar.getMenu();
        if (menu == null) {
            return;
        }
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem == null) {
            return;
        }
        searchMenuItem.setIcon(R.drawable.ic_navbar_search);
        // The item's action view is cast to the appcompat SearchView, so the menu resource must
        // declare that class.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(com.belrazo.sdk.R.string.abc_search_hint));
    }

    /**
     * Returning false lets SearchView handle submit by default; filtering already happens on each
     * keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Re-filters the full list, merges the result into the adapter and scrolls to the top so
        // the first match is visible. Returning true marks the change as handled.
        final List<DistributionGroup.AgentDTO> filteredAgents = filterAgents(agents, newText);
        adapter.updateAgents(filteredAgents);
        binding.recyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * RecyclerView adapter backed by a SortedList. Each SortedList callback forwards to the
     * matching notify method, so inserts, removals and moves animate instead of forcing a full
     * refresh.
     */
    public class AgentAdapter extends RecyclerView.Adapter<AgentViewHolder> {
        private final Comparator<DistributionGroup.AgentDTO> comparator;
        private final LayoutInflater inflater;
        /**
         * Order comes from the comparator passed in. Rows are identified by object identity (==),
         * and their contents are compared with equals.
         */
        private final SortedList<DistributionGroup.AgentDTO> items = new SortedList<DistributionGroup.AgentDTO>(DistributionGroup.AgentDTO.class, new SortedList.Callback<DistributionGroup.AgentDTO>() {
            @Override
            public int compare(DistributionGroup.AgentDTO o1, DistributionGroup.AgentDTO o2) {
                return comparator.compare(o1, o2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(DistributionGroup.AgentDTO oldItem, DistributionGroup.AgentDTO newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(DistributionGroup.AgentDTO oldItem, DistributionGroup.AgentDTO newItem) {
                return oldItem == newItem;
            }
        });

        public AgentAdapter(Context context, Comparator<DistributionGroup.AgentDTO> comparator) {
            inflater = LayoutInflater.from(context);
            this.comparator = comparator;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Adds a whole list at once; SortedList places each agent by the comparator, so input
         * order does not matter.
         */
        public void addAgents(List<DistributionGroup.AgentDTO> agents) {

            items.addAll(agents);
        }

        @Override
        public void onBindViewHolder(AgentViewHolder holder, int position) {
            DistributionGroup.AgentDTO agent = items.get(position);
            holder.bind(agent);
            holder.position = position;
        }

        @Override
        public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final AgentSelectItemBinding binding = AgentSelectItemBinding.inflate(inflater, parent, false);
            AgentViewHolder holder = new AgentViewHolder(binding);
            return holder;
        }

        /**
         * Inside one batch, removes every row not contained in items2, then adds items2, which
         * SortedList merges with the rows that remain. The loop runs backwards so that removing an
         * index does not shift rows still to be visited. Example: rows [Ann, Bob, Cara] and items2
         * [Bob] remove Cara, then Ann, then merge Bob.
         */
        public void updateAgents(List<DistributionGroup.AgentDTO> items2) {
            this.items.beginBatchedUpdates();
            for (int i = this.items.size() - 1; i >= 0; i--) {
                final DistributionGroup.AgentDTO item = this.items.get(i);
                if (!items2.contains(item)) {
                    this.items.remove(item);
                }
            }
            this.items.addAll(items2);
            this.items.endBatchedUpdates();
        }
    }

    /**
     * Row holder for one agent. Clicking the row's root view makes this row's agent the dialog's
     * selection.
     */
    public class AgentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AgentSelectItemBinding binding;
        public int position = 0;

        public AgentViewHolder(AgentSelectItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        public void bind(DistributionGroup.AgentDTO agent) {
            binding.setAgent(agent);
        }

        @Override
        public void onClick(View v) {
            // Qualified with AgentSelectDialog.this because the holder's own field is also named
            // binding; this writes to the dialog's binding, not the row's.
            AgentSelectDialog.this.binding.setAgent(binding.getAgent());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;
        // Applies the fade window animation. It is skipped when the fragment has no dialog, such
        // as when it is shown embedded rather than as a dialog.
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }
}
