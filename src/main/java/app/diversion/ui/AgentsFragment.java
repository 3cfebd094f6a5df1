/*
 * Shows the agents of one distribution group as a list of switches, one per agent, where flipping
 * a switch asks DistributionGroupManager to log that agent in or out of the group. The fragment
 * arguments supply the first agent list plus the group id, domain and name; the agents are sorted
 * by lower-cased display name and handed to the adapter, which diffs them against its current
 * rows. Resuming with a known group id, pulling to refresh, and each successful login or logout
 * schedule a reload one second later; the reload fetches the group and sends its agents through
 * the same sort-and-diff path. A failed login or logout flips the switch back without
 * re-triggering it and shows a toast naming the group.
 */
package app.diversion.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.call.ui.AgentDiffCallback;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.groups.DistributionGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AgentsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Latest agent list, from the arguments or from a fetch, sorted in place. It is also passed to
     * the call log screen, where it is still null if neither source has filled it yet.
     */
    private List<DistributionGroup.AgentDTO> agents;
    /**
     * Kept so onResume and the switch handler can read the group name, id and domain later;
     * onResume reads it without a null check, so it relies on readArguments having run.
     */
    private Bundle argBundle;
    /**
     * Starts with an empty list so the RecyclerView can be given its adapter in onCreateView,
     * before any arguments are read.
     */
    private AgentAdapter adapter = new AgentAdapter(new ArrayList<>());
    private SwipeRefreshLayout swipeRefresh;

    /**
     * A value of -1 means no group id was supplied; onResume and onRefresh then skip the reload.
     */
    private int groupId;
    private String groupDomain;
    private String groupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so the adapter is already attached when the
        // argument list is diffed in.
        if (getArguments() != null) {
            readArguments(getArguments());
        }
    }

    public void readArguments(Bundle bundle) {
        argBundle = bundle;
        if (bundle.containsKey("agents")) {
            this.agents = bundle.getParcelableArrayList("agents");
            // Sorting before updateAgents keeps the rows in the same order as every later fetched
            // list, so the diff compares like with like.
            Collections.sort(this.agents, new AgentComparator());
            adapter.updateAgents((ArrayList<DistributionGroup.AgentDTO>) agents);
        }

        // The defaults are -1 and empty strings, so a bundle missing these keys leaves the
        // fragment with no group to reload.
        groupId = bundle.getInt("group_id", -1);
        groupDomain = bundle.getString("group_domain", "");
        groupName = bundle.getString("group_name", "");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.agents_fragment_root, container, false);

        swipeRefresh = layout.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        final RecyclerView agentsRecyclerView = layout.findViewById(R.id.agents_recyclerview);
        agentsRecyclerView.setAdapter(adapter);
        agentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        agentsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        setHasOptionsMenu(true);

        return layout;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        final AppSettings settings = AppSettings.getInstance();
        // The group call log entry is offered only when this feature setting is on; it is off if
        // the setting is absent.
        if(settings.getBoolean(AppSettings.SettingKey.FeatureGroupsCallLog, false)) {
            inflater.inflate(R.menu.acd_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if(item.getItemId() == R.id.menu_group_log) {
            final Fragment frag = new GroupCallLogFragment2();
            final Bundle bundle = new Bundle();
            // The call log screen receives the group id, name and domain under its own key names,
            // along with the current agent list.
            bundle.putInt("preSelectedGroupId", groupId);
            bundle.putString("preSelectedGroupName", groupName);
            bundle.putString("group_domain", groupDomain);
            bundle.putParcelableArrayList("agentsInGroup", (ArrayList<? extends Parcelable>) agents);
            frag.setArguments(bundle);
            ((MainFragmentActivity) getActivity()).addDetailsFragment(frag);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the list, so changes made while the screen was hidden appear when it
        // returns.
        if(groupId != -1) {
            showProgress();
            final String id = "" + groupId;
            loadAgents(id, groupDomain);
        }

        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        final ActionBar supportActionBar = activity.getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setTitle(argBundle.getString("group_name"));
        }
    }

    /**
     * The fragment's own progress bar is shown only when the view exists and contains it;
     * otherwise nothing happens. The activity-wide indicator is handled separately in loadAgents.
     */
    private void showProgress() {
        final View v = getView();
        if(v != null) {
            final View progressView = v.findViewById(R.id.progress_bar);
            if(progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideProgress() {
        final View v = getView();
        if(v != null) {
            final View progressView = v.findViewById(R.id.progress_bar);
            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    public class AgentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        SwitchCompat loginToggle;

        /**
         * The agent most recently given to bind; the switch handler uses its id, and bindUpdate
         * reuses its names.
         */
        DistributionGroup.AgentDTO selectedAgent;

        public AgentViewHolder(final View itemView) {
            super(itemView);

            loginToggle = itemView.findViewById(R.id.agent_login_toggle);
        }

        @Override
        public void onClick(View view) {
        }

        public void bind(final DistributionGroup.AgentDTO agent) {
            // The checked listener is removed first, so the setChecked below cannot fire
            // onCheckedChanged and log the agent in or out. When a recycled holder moves to a
            // different agent, its click listener is removed too.
            loginToggle.setOnCheckedChangeListener(null);
            if(selectedAgent != null && !TextUtils.equals(selectedAgent.getId(), agent.getId())) {
                loginToggle.setOnClickListener(null);
            }

            selectedAgent = agent;

            final String name = agent.getFirstName() + " " + agent.getLastName();
            loginToggle.setText(name);
            loginToggle.setChecked(agent.isLoggedIn());
            loginToggle.setOnClickListener(this);
            loginToggle.setOnCheckedChangeListener(this);
        }

        /**
         * Applies only the keys present in the payload and leaves the rest of the row as it is.
         * selectedAgent is not replaced here, so a missing name part comes from the last full
         * bind. For example, a payload holding only lastName "Lee", for an agent bound with first
         * name "Ana", shows "Ana Lee". When both names are present, both blocks set the same text.
         */
        public void bindUpdate(final Bundle payload) {
            if (payload.containsKey("isLoggedIn")) {
                // The checked listener is detached around setChecked, so a login state arriving
                // from the server does not send a new login or logout request.
                loginToggle.setOnCheckedChangeListener(null);
                loginToggle.setChecked(payload.getBoolean("isLoggedIn"));
                loginToggle.setOnCheckedChangeListener(this);
                loginToggle.invalidate();
            }

            if (payload.containsKey("firstName")) {
                final String name = payload.getString("firstName");
                if (payload.containsKey("lastName")) {
                    final String fullname = name + " " + payload.getString("lastName");
                    loginToggle.setText(fullname);
                } else {
                    final String fullname = name + " " + selectedAgent.getLastName();
                    loginToggle.setText(fullname);
                }
                loginToggle.invalidate();
            }

            if (payload.containsKey("lastName")) {
                final String name = payload.getString("lastName");
                if (payload.containsKey("firstName")) {
                    final String fullname = payload.getString("firstName") + " " + name;
                    loginToggle.setText(fullname);
                } else {
                    final String fullname = selectedAgent.getFirstName() + " " + name;
                    loginToggle.setText(fullname);
                }
                loginToggle.invalidate();
            }
        }

        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            // The group values are read from the arguments on every toggle; getInt returns 0 if
            // "group_id" is absent.
            final String thisGroupId = "" + argBundle.getInt("group_id");
            final String thisGroupName = "" + argBundle.getString("group_name");
            final String thisDomain = "" + argBundle.getString("group_domain");

            // On success the list is reloaded so each switch shows the state the server now
            // reports, not only the user's tap.
            final DistributionGroupManager.SyncCallback loginCallback = new DistributionGroupManager.SyncCallback() {
                @Override
                public void onSuccess() {
                    loadAgents(thisGroupId, thisDomain);
                }

                @Override
                public void onFailure() {
                    // Any NullPointerException raised while reverting the switch or showing the
                    // toast is caught and ignored, so this failure path ends quietly.
                    try {
                        loginToggle.setOnCheckedChangeListener(null);
                        /* Revert */
                        compoundButton.setChecked(!compoundButton.isChecked());
                        loginToggle.setOnCheckedChangeListener(AgentViewHolder.this);

                        EvrizoAlertsManager.getInstance().toast(EvrizoApplication.getInstance().getString(R.string.distribution_groups_failed_login, thisGroupName));
                    } catch (final NullPointerException e) {
                    }
                }
            };

            final DistributionGroupManager.SyncCallback logoutCallback = new DistributionGroupManager.SyncCallback() {
                @Override
                public void onSuccess() {
                    loadAgents(thisGroupId, thisDomain);
                }

                @Override
                public void onFailure() {
                    loginToggle.setOnCheckedChangeListener(null);
                    /* Revert */
                    compoundButton.setChecked(!compoundButton.isChecked());
                    loginToggle.setOnCheckedChangeListener(AgentViewHolder.this);

                    EvrizoAlertsManager.getInstance().toast(EvrizoApplication.getInstance().getString(R.string.distribution_groups_failed_logout, thisGroupName));
                }
            };

            // The switch's new position picks the request: checked logs the agent in, unchecked
            // logs the agent out.
            if (compoundButton.isChecked()) {
                DistributionGroupManager.getInstance().loginAgent(thisGroupId, thisDomain, selectedAgent.getId(), loginCallback);
            } else {
                DistributionGroupManager.getInstance().logoutAgent(thisGroupId, thisDomain, selectedAgent.getId(), logoutCallback);
            }
        }
    }

    /**
     * Owns its own list object, which updateAgents empties and refills in place; it never replaces
     * it with the list it is given.
     */
    public class AgentAdapter extends RecyclerView.Adapter<AgentViewHolder> {
        private ArrayList<DistributionGroup.AgentDTO> agents;

        AgentAdapter(final ArrayList<DistributionGroup.AgentDTO> agents) {
            this.agents = agents;
        }

        @Override
        public AgentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater in = LayoutInflater.from(getActivity());
            final View view = in.inflate(R.layout.agent_list_item, parent, false);

            return new AgentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final AgentViewHolder holder, final int position) {
            final DistributionGroup.AgentDTO agent = agents.get(position);
            holder.bind(agent);
        }

        @Override
        public void onBindViewHolder(@NonNull final AgentViewHolder holder, final int position, @NonNull final List<Object> payloads) {
            // An empty payload list means a full rebind. Otherwise only the first payload is used,
            // and it is expected to be a Bundle.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                final Bundle payload = (Bundle) payloads.get(0);
                if (payload != null) {
                    holder.bindUpdate(payload);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return this.agents == null ? 0 : this.agents.size();
        }

        /**
         * The diff is computed against the current rows before they are replaced, so RecyclerView
         * receives per-row inserts, removals, moves and change payloads instead of a full refresh.
         */
        public void updateAgents(final ArrayList<DistributionGroup.AgentDTO> newAgents) {
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AgentDiffCallback(this.agents, newAgents));
            diffResult.dispatchUpdatesTo(this);

            this.agents.clear();
            this.agents.addAll(newAgents);
        }
    }

    private class AgentComparator implements Comparator<DistributionGroup.AgentDTO> {
        @Override
        public int compare(final DistributionGroup.AgentDTO lhs, final DistributionGroup.AgentDTO rhs) {
            // Compares lower-cased display names, so case does not affect the order: "alice" sorts
            // before "Bob" because "alice" < "bob".
            return lhs.getDisplayName().toLowerCase().compareTo(rhs.getDisplayName().toLowerCase());
        }
    }

    /**
     * Turns on the activity-wide progress indicator, then after 1000 ms fetches the group. On
     * success the fetched agents replace the list, are sorted and are diffed into the adapter.
     * Success and failure both hide the fragment's progress bar and the activity indicator.
     */
    private void loadAgents(final String thisGroupId, final String thisDomain) {
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(true);
        }

        /*
         * Wait for 1 second, and then fetch the group's agents.
         */
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                DistributionGroupManager.getInstance().fetchGroup(thisGroupId, thisDomain, false, new DistributionGroupManager.FetchCallback() {
                    @Override
                    public void onSuccess(final DistributionGroup group) {
                        // The fetched list replaces the field, so the call log menu and later
                        // diffs use the latest agents.
                        agents = group.getAgents();

                        Collections.sort(agents, new AgentComparator());
                        adapter.updateAgents((ArrayList<DistributionGroup.AgentDTO>) agents);

                        hideProgress();

                        // The fetch finishes asynchronously, so the fragment may no longer be
                        // attached; the activity is checked before it is used.
                        if (getActivity() != null) {
                            ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        hideProgress();

                        if (getActivity() != null) {
                            ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                        }
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // The reload starts only when a group id is known, and its fetch begins one second later.
        if (groupId != -1) {
            final String id = "" + groupId;
            loadAgents(id, groupDomain);
        }

        /*
         * Always wait 2 seconds before stopping the refreshing indicator
         */
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The swipe spinner stops after 2000 ms whether or not the fetch has finished,
                // failed or started at all.
                swipeRefresh.setRefreshing(false);
            }
        }, 2000);
    }
}
