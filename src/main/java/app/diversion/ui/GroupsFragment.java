/*
 * Shows the user's distribution groups in a swipe-to-refresh list and lets them log in to or out
 * of each group. Loading goes through GroupsLoadTask on AsyncExecutor: prepare can show cached
 * groups first, call fetches fresh groups, and deliver hands them to showGroups, which stores them
 * and gives them to GroupAdapter. In each row, the user's roles decide what appears: supervisors
 * get an edit button that reports to the static listener, and agents get a switch that calls
 * DistributionGroupManager login or logout. A successful toggle refetches that one group after a
 * delay and replaces its row, while a failure rebinds all rows.
 */
package app.diversion.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.task.AsyncExecutor;
import app.task.PreparedTask;

import app.groups.DistributionGroupManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
public class GroupsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    // Static, so all instances share one listener. attachListener always assigns it, using a no-op
    // fallback, so it is not null after the first attach. Rows call it when a supervisor taps the
    // edit button.
    public static GroupSelectionListener listener;

    // Holds the last non-null list given to showGroups. It is the same object the adapter holds
    // and sorts. It stays null until the first delivery, and the call-log menu passes it on as is.
    private ArrayList<DistributionGroup> groups = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the listener if it implements GroupSelectionListener.
        attachListener(context);
    }

    @Override
    public void onDetach() {
        // Resets only if the shared listener is still this fragment's host. attachListener(null)
        // fails the instanceof test, so a no-op listener is installed rather than null.
        if (listener == getContext()) attachListener(null);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The call-log item is added only when the feature setting is on; it defaults to off.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLog, false)) {
            inflater.inflate(R.menu.acd_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.groups_fragment_root, container, false);
        swipeRefresh = v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = v.findViewById(R.id.groups_recyclerview);
        // Starts with an empty adapter so the list shows no rows until showGroups supplies data.
        recyclerView.setAdapter(new GroupAdapter(new ArrayList<DistributionGroup>()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Without this call, Android does not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_group_log) {
            Fragment fragment = new GroupCallLogFragment2();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("groups", groups);
            fragment.setArguments(bundle);
            ((MainFragmentActivity) getActivity()).addDetailsFragment(fragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Falls back to an empty implementation so callers can invoke listener without a null check.
    protected void attachListener(Context context) {
        if (context instanceof GroupSelectionListener) {
            listener = (GroupSelectionListener) context;
        } else {
            listener = new GroupSelectionListener() {
                @Override
                public void onGroupChanged(DistributionGroup toEdit) {
                }
            };
        }
    }

    public void reloadGroups() {
        // reload without showing the cached groups first
        loadGroups(false);
    }

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    /*******************************************************************************************************************
     * GroupSelectionListener
     */

    public interface GroupSelectionListener {
        /**
         * Receives the group whose edit button a supervisor tapped.
         */
        void onGroupChanged(DistributionGroup toEdit);
    }

    /*******************************************************************************************************************
     * RecyclerView Adapter
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        /**
         * Replaced as a whole by setGroups and changed in place by updateGroup.
         */
        private ArrayList<DistributionGroup> groups;

        public class GroupViewHolder extends RecyclerView.ViewHolder{
            TextView groupName, loginText, freeText, callsText;
            SwitchCompat groupToggle;
            LinearLayout nightModeLayout, statisticsLayout;
            ImageView editButton;
            RelativeLayout loginLayout;

            /**
             * Looks up every child view once, so binding a recycled row does no further view
             * searches.
             */
            public GroupViewHolder(View v) {
                super(v);

                groupName = v.findViewById(R.id.groupName);
                groupToggle = v.findViewById(R.id.groupToggle);
                loginLayout = v.findViewById(R.id.login_layout);
                loginText = v.findViewById(R.id.login);

                freeText = v.findViewById(R.id.groupFree);
                callsText = v.findViewById(R.id.groupCalls);

                nightModeLayout = v.findViewById(R.id.nightmode);
                editButton = v.findViewById(R.id.groupEditButton);
                statisticsLayout = v.findViewById(R.id.statisticsLayout);
            }
        }

        public GroupAdapter(ArrayList<DistributionGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            // Returns zero for a null list instead of throwing.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(final GroupViewHolder viewHolder, int i) {
            final DistributionGroup group = groups.get(i);

            // Recycled holders keep the state of their previous row, so visibility and listeners
            // are reset first. Clearing the checked listener before setChecked below means binding
            // a row does not fire a login or logout.
            viewHolder.groupToggle.setVisibility(View.VISIBLE);
            viewHolder.groupToggle.setOnCheckedChangeListener(null);
            viewHolder.loginLayout.setOnClickListener(null);

            boolean isMember = false;
            boolean isSupervisor = false;
            // Role names are compared case-insensitively, and one group can set both flags,
            // showing the edit button and the switch together.
            for(DistributionGroup.RoleDTO p : group.getRoles()) {
                if ("agent".equalsIgnoreCase(p.getRole())) isMember = true;
                if ("supervisor".equalsIgnoreCase(p.getRole())) isSupervisor = true;
            }

            viewHolder.groupName.setText(group.getName());

            // supervisors can edit groups
            if (isSupervisor) {
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onGroupChanged(group);
                    }
                });
            }
            else {
                // INVISIBLE rather than GONE keeps the button's space in the row.
                viewHolder.editButton.setVisibility(View.INVISIBLE);
            }

            if (isMember) {
                // The checked listener is still null here, so showing the stored state sends no
                // request.
                viewHolder.groupToggle.setChecked(group.isLoggedIn());
                if (group.isLoggedIn()) {
                    viewHolder.loginText.setText(R.string.logged_in);
                }
                else {
                    viewHolder.loginText.setText(R.string.logged_out);
                }

                viewHolder.groupToggle.setTag(group.getId());
                // A tap anywhere in the login area toggles the switch, which runs the
                // checked-change listener below.
                viewHolder.loginLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        viewHolder.freeText.setText(getString(R.string.distribution_groups_updaing));
                        if ( viewHolder.groupToggle.isChecked() ){
                            ((TextView) v.findViewById(R.id.login)).setText(R.string.logged_in);
                        }else{
                            ((TextView) v.findViewById(R.id.login)).setText(R.string.logged_out);
                        }
                        ((SwitchCompat) v.findViewById(R.id.groupToggle)).toggle();
                    }
                });

                // Runs on each change of the switch, whether from a direct tap or from the
                // login-area tap. It shows the updating text, the progress indicator and the new
                // login text before the server answers. GroupToggleCallback then clears the
                // progress and refreshes the row.
                viewHolder.groupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        // The manager takes the id as a String, so it is converted here.
                        String distributionGroupId = "" + group.getId();
                        String userSipAddress = AppSettings.getInstance().getUserAddress();
                        String distributionGroupName = group.getGroupName();

                        viewHolder.freeText.setText(getString(R.string.distribution_groups_updaing));
                        // Skipped when the fragment is detached, since getActivity would be null.
                        if (getActivity() != null) ((MainFragmentActivity) getActivity()).setProgressVisible(true);
                        if (checked) {
                            viewHolder.loginText.setText(R.string.logged_in);
                            DistributionGroupManager.getInstance().login(
                                    distributionGroupId,
                                    distributionGroupName,
                                    userSipAddress,
                                    new GroupToggleCallback(distributionGroupId, distributionGroupName)
                            );
                        } else {
                            viewHolder.loginText.setText(R.string.logged_out);
                            DistributionGroupManager.getInstance().logout(
                                    distributionGroupId,
                                    distributionGroupName,
                                    userSipAddress,
                                    new GroupToggleCallback(distributionGroupId, distributionGroupName)
                            );
                        }
                    }
                });
            }
            else {
                // Non-members get no switch and no login click handler, which was cleared above.
                viewHolder.groupToggle.setVisibility(View.INVISIBLE);
                viewHolder.loginText.setText(R.string.groups_not_member);
            }

            // default state
            viewHolder.nightModeLayout.setVisibility(View.GONE);
            // Statistics views are restored to visible here because a recycled holder may have
            // hidden them.
            viewHolder.statisticsLayout.setVisibility(View.VISIBLE);
            viewHolder.freeText.setVisibility(View.VISIBLE);
            viewHolder.callsText.setVisibility(View.VISIBLE);

            // changed default state
            if (group.isNightMode()) {
                // Night mode replaces the statistics block completely.
                viewHolder.statisticsLayout.setVisibility(View.GONE);
                viewHolder.nightModeLayout.setVisibility(View.VISIBLE);
            } else {
                // A negative call count hides the calls text and blanks the free text. For
                // example, calls 3, free 2 and agents 5 shows "3", then "2 " followed by the
                // formatted string filled with "5".
                if (group.getStatistics().getCallCount()<0) {
                    viewHolder.callsText.setVisibility(View.INVISIBLE);
                    viewHolder.freeText.setText("");
                } else {
                    viewHolder.callsText.setText("" + group.getStatistics().getCallCount());
                    viewHolder.freeText.setText(group.getStatistics().getFreeAgentCount() + " " + getString(R.string.distribution_groups_free_agents_count, "" + group.getStatistics().getAgentCount()));
                }
            }
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout params come from the RecyclerView's defaults.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.distribution_group_list_item, null);
            GroupViewHolder holder = new GroupViewHolder(row);
            return holder;
        }

        /**
         * Matches by id and replaces only the first match. If no row matches, nothing changes.
         */
        public void updateGroup(DistributionGroup group) {

            for (int i = 0; i <groups.size(); i++) {
                if (groups.get(i).getId() == group.getId()) {
                    groups.set(i, group);
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * Sorts the given list in place, so showGroups's groups field gets the same order. Lists
         * of zero or one items skip the sort.
         */
        public void setGroups(ArrayList<DistributionGroup> groups) {
            if (groups != null && groups.size()>1)
                groups.sort(new GroupNameComparator());

            this.groups = groups;
            notifyDataSetChanged();
        }
    }


    /*******************************************************************************************************************
     * Callbacks
     */
    private class GroupToggleCallback implements DistributionGroupManager.SyncCallback {
        String groupId;
        String groupName;

        public GroupToggleCallback(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onFailure() {
            // Does nothing once the fragment is detached.
            if (getActivity() == null) return;
            ((MainFragmentActivity) getActivity()).setProgressVisible(false);
            // Rebinds every row from the adapter's group objects, replacing the optimistic login
            // text set by the switch listener.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            EvrizoAlertsManager.getInstance().toast(getActivity().getString(R.string.distribution_groups_failed_to_fetch));
        }

        @Override
        public void onSuccess() {
            if (getActivity() != null) {
                ((MainFragmentActivity) getActivity()).setProgressVisible(false);
            }
            // Waits 1000 ms on the main thread before fetching the toggled group again.
            EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DistributionGroupManager.getInstance().fetchGroup(groupId, null, Boolean.TRUE, new DistributionGroupManager.FetchCallback() {
                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onSuccess(DistributionGroup group) {

                                // The fetch can finish after the fragment has left its activity;
                                // in that case the result is dropped.
                                if(getActivity() == null) {
                                    return;
                                }

                                GroupAdapter adapter = (GroupAdapter) recyclerView.getAdapter();
                                // Replaces the matching row with the fresh group, so its switch
                                // and statistics show the server's state.
                                adapter.updateGroup(group);
                            }
                        });
                    }
                }, 1000
            );
        }
    }

    private static class GroupNameComparator implements Comparator<DistributionGroup> {

        @Override
        public int compare(DistributionGroup group1, DistributionGroup group2) {
            // Plain String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            return group1.getName().compareTo(group2.getName());
        }
    }

    /*******************************************************************************************************************
     * Load Task
     */
    private class GroupsLoadTask extends PreparedTask<List<DistributionGroup>> {

        // when set, cached groups are shown before the fetch
        private boolean refresh;

        /**
         * onResume passes true; reloadGroups passes false.
         */
        public GroupsLoadTask(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void prepare() {
            if (refresh) {
                // Cached groups are shown from prepare, before call runs the fetch. The progress
                // indicator stays on until deliver.
                boolean mightBe = DistributionGroupManager.getInstance().hasCachedGroups(getActivity());
                if (mightBe) {
                    showGroups(DistributionGroupManager.getInstance().getCachedGroups(getActivity()));
                    if (getActivity() != null) {
                        ((MainFragmentActivity) getActivity()).setProgressVisible(true);
                    }
                }
            }
        }

        @Override
        public List<DistributionGroup> call() {
            // Starts as an empty list so a detached fragment yields no groups rather than null.
            List<DistributionGroup> res = new ArrayList();
            if (getActivity() != null) {
                // A null result from the fetch reaches showGroups, which shows the empty view and
                // keeps the current rows.
                res = DistributionGroupManager.getInstance().fetchGroups(getActivity(), Boolean.TRUE);
            }
            return res;
        }

        @Override
        public void deliver(List<DistributionGroup> param) {
            // Hides the progress indicator that prepare or a row toggle may have shown.
            showGroups(param);
            if (getActivity() != null) {
                ((MainFragmentActivity) getActivity()).setProgressVisible(false);
            }
        }
    }

    // Each call submits a new task. Overlapping loads are not merged, so the last one to deliver
    // wins.
    private void loadGroups(boolean refresh) {
        GroupsLoadTask loadTask = new GroupsLoadTask(refresh);
        AsyncExecutor.submit(loadTask);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity()!=null) {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.acd_groups_title));
        }
        // Runs on every resume, showing cached groups first when the manager has any.
        loadGroups(true);
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        reloadGroups();
        // The spinner stops after a fixed 3000 ms, whether or not the reload has finished.
        EvrizoApplication.runOnMainThreadDelayed(() -> stopRefreshing(), 3000);
    }

    private void showGroups(List<DistributionGroup> params) {
        // Results that arrive after detach are ignored.
        if (getActivity() == null) return;

        if (params == null) {
            if (getView() != null) {
                getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
            }
        }
        else {
            // The list is stored and handed to the adapter as one shared object.
            groups = (ArrayList<DistributionGroup>) params;
            GroupAdapter adapter = (GroupAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setGroups(groups);

            if (getView() != null) {
                // An empty list clears the rows and shows the empty view. A non-empty list hides
                // it.
                if (params.size() < 1) {
                    getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
                else {
                    getView().findViewById(R.id.empty).setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
