/*
 * Shows a scrolling log of a distribution group's calls under four donut tabs that filter by
 * outcome (all, missed, forwarded, answered), and lets agents claim, reassign, annotate and close
 * missed calls. onCreateView reads the fragment arguments, sets up the repository, tabs and list,
 * then calls loadCallLog for the first page. Each log response also calls loadAssignedCalls,
 * updates the tab counts, charts and header, and decides whether more pages exist. Scrolling to
 * the end asks for the next page after the last item id, guarded by the idle and canLoadMore
 * flags. Row actions go through sendAssignmentUpdate, whose success replaces the row; agent picks
 * and the detail screen report back through onActivityResult with codes 1000 and 1001.
 */
package app.diversion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.GroupCallLogRepository;
import com.evrizo.mobile.android.groups.GroupItem;
import com.evrizo.mobile.android.groups.HandledStatus;
import com.evrizo.mobile.android.ui.DonutTabItem;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.call.ui.ChartPortion;
import app.call.ui.UiUtils;
import uc.AgentInfo;
import app.groups.DistributionGroupManager;
import app.network.JsonBodyRequest;
import app.network.VolleyManager;
import app.task.AsyncExecutor;
import app.task.PreparedTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupCallLogFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page size for every loadCallLog call; it is also the threshold for paging, since canLoadMore
     * only turns true when the server total exceeds it.
     */
    private final int pageSize = 30;
    private final int maxPageSize = 30;
    private final boolean allowPaging = false;

    /**
     * The four outcome tabs; after each log response every one of them gets its count and donut
     * chart portions rebuilt from the repository counts.
     */
    private DonutTabItem allTab = null;
    private DonutTabItem missedTab = null;
    private DonutTabItem forwardedTab = null;
    private DonutTabItem answeredTab = null;
    private AppBarLayout appBar = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Group list taken from the "groups" argument; it may be null when the screen was opened for a
     * single preselected group, in which case getGroupName falls back to preSelectedGroupName and
     * indexOfGroup returns -1.
     */
    private ArrayList<DistributionGroup> groups = null;
    private RecyclerView recyclerView;
    private TextView headerText = null;
    private TextView assignedCallsText = null;
    private TextView assignedToMeText = null;
    private TextView titleText = null;

    // Colors
    int redColor = 0xffc14530;
    /**
     * These defaults are replaced by color resources in onCreateView before setupTabs draws the
     * first charts.
     */
    int yellowColor = 0xffefc337;
    int greenColor = 0xffadc948;
    int greyColor = 0xff2c2c2e;

    /**
     * Volley queue taken from VolleyManager in onCreateView; every request in this fragment is
     * added to it, so it must be set before the first loadCallLog.
     */
    private RequestQueue requestQueue;
    /**
     * Outcome filter of the selected tab; it goes into the log URL, tab listeners reload only when
     * it changes, and the empty screen is shown only while it is ALL.
     */
    private GroupItem.ItemType groupFilter = GroupItem.ItemType.ALL;
    /**
     * Group filter, where -1 means all groups; it comes from the preselected group, from the
     * arguments in assigned-to-me mode, or from the filter dialog.
     */
    private int selectedGroupId = -1;
    /**
     * Row chosen in the filter dialog: 0 is the "All" row and n maps to groups[n - 1].
     */
    private int filterIndex = 0;
    private CallLogAdapter adapter;

    private View emptyView;

    /**
     * Sum of answered, missed and forwarded counts from the latest response; it is the denominator
     * of every chart portion.
     */
    private int totalCallCount;

    /**
     * Set after each successful log response; the scroll listener requests another page only while
     * it is true.
     */
    private boolean canLoadMore = true;
    private LinearLayoutManager layoutManager;

    /**
     * Layout metrics refreshed on each downward scroll and compared to decide when the end of the
     * list has been reached.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Group this screen was opened for, or -1; when set, the header shows preSelectedGroupName and
     * the filter menu is not inflated.
     */
    private int preSelectedGroupId = -1;
    private String preSelectedGroupName = null;
    private String groupDomain = null;
    /**
     * Agents of the preselected group from the arguments; handed to the repository and forwarded
     * unchanged to the screens this one opens.
     */
    private ArrayList<DistributionGroup.AgentDTO> agentsInGroup = null;

    /**
     * Created in onCreate and configured in onCreateView; it builds request URLs, parses responses
     * and answers permission questions, and its counts are read right after parseLogs.
     */
    private GroupCallLogRepository logRepository = null;
    /**
     * When true the list shows only calls assigned to the current user, the outcome tabs are
     * hidden and missed rows show the note area.
     */
    private boolean assignedToMeMode = false;
    /**
     * Cache of agent lists keyed by group id for the change-assignee picker; cleared on
     * pull-to-refresh and replaced by the map returned from the detail screen (request code 1001).
     */
    private HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>> agentsMap = new HashMap<>();
    /**
     * Counts loadGroups calls; the post-increment test lets only the first two calls (values 0 and
     * 1) submit a task.
     */
    private int groupsLoadCount = 0;

    /**
     * False while a paging request started by the scroll listener is pending; only a successful
     * loadCallLog response sets it back to true.
     */
    private boolean idle = true;
    /**
     * Opens a new instance of this fragment in assigned-to-me mode, copying groups, agents, the
     * selected group, name and domain so the new instance rebuilds the same group filter.
     */
    private final View.OnClickListener assignedCallsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Fragment fragment = new GroupCallLogFragment2();

            Bundle bundle = new Bundle();
            if (groups != null) {
                bundle.putParcelableArrayList("groups", groups);
            }

            if (agentsInGroup != null) {
                bundle.putParcelableArrayList("agentsInGroup", agentsInGroup);
            }

            if (preSelectedGroupId != -1) {
                // Reads the preselected id again from this fragment's own arguments before copying
                // it into the new bundle.
                preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);
                bundle.putInt("preSelectedGroupId", preSelectedGroupId);
            }

            // The new instance reads selectedGroupId only because callsAssignedToMeMode is set to
            // true below.
            bundle.putInt("selectedGroupId", selectedGroupId);
            if (!TextUtils.isEmpty(preSelectedGroupName)) {
                bundle.putString("preSelectedGroupName", preSelectedGroupName);
            }
            if (!TextUtils.isEmpty(groupDomain)) {
                bundle.putString("group_domain", groupDomain);
            }

            bundle.putBoolean("callsAssignedToMeMode", true);
            fragment.setArguments(bundle);
            ((MainFragmentActivity) requireActivity()).addDetailsFragment(fragment);
        }
    };


    /**
     * Sends a PUT for one item; the URL carries the item id, agent id and isAssigned flag, and the
     * body holds only the fields whose touched flag is true, so a note-only edit sends just
     * {"note": text}. On success the parsed item replaces the row at itemPosition and the
     * assigned-to-me count is reloaded. On failure a toast names the note when noteTouched is set,
     * otherwise the agent when assignedTouched is set.
     */
    private void sendAssignmentUpdate(String note, String state, String agentId, long itemId, boolean noteTouched, boolean assignedTouched, boolean isAssigned, int itemPosition) {

        String url = logRepository.buildUpdateUrl(itemId, agentId, isAssigned);
        Map<String, String> params = new HashMap<>();
        if (assignedTouched) {
            params.put("state", state);
        }
        if (noteTouched) {
            params.put("note", note);
        }

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.PUT, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                GroupItem item = logRepository.parseUpdatedItem(jsonObject);
                // A response that does not parse into an item leaves the row unchanged and shows
                // no message.
                if (item != null) {
                    // replaceItem carries the old row's call count into the new item before
                    // storing it.
                    adapter.replaceItem(itemPosition, item);
                    adapter.notifyItemChanged(itemPosition);
                    // An assignment change can move the item into or out of the user's assigned
                    // list, so the count label is refreshed.
                    loadAssignedCalls(selectedGroupId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Toasts are shown only while the fragment still has an activity.
                if (getActivity() != null) {
                    if (noteTouched) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_set_note, Toast.LENGTH_SHORT);
                    } else if (assignedTouched) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_set_agent, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * Prompts for a missed call's note, prefilled with the existing note and the cursor placed at
     * its end, limited to 255 characters. On OK there are three routes: an item assigned to the
     * current user sends the note with the user's id; an item with an agent sends it with that
     * agent's id and isAssigned true; an item with status but no agent is assigned to the current
     * user as UNHANDLED together with the note. An item without handled status sends nothing.
     */
    private void showNoteDialog(GroupItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.presence_note_tile);

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        // Multi-line text with no enter action keeps the enter key inserting line breaks rather
        // than acting as a done button.
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
        builder.setView(input);

        HandledStatus status =  item.getHandledStatus();
        if (status != null) {
            String note = status.getNote();
            if (!TextUtils.isEmpty(note)) {
                input.setText(status.getNote());
                input.setSelection(note.length());
            }
        }

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();

                if (logRepository.isAssignedToMe(item)) {
                    // The row position comes from adapter.selectedPosition, which the pencil or
                    // note click set just before opening this dialog.
                    sendAssignmentUpdate(text, null, logRepository.getUserId(), item.getItemId(), true, false, false, adapter.getSelectedPosition());
                } else {
                    HandledStatus status = item.getHandledStatus();
                    if (status != null) {
                        AgentInfo agent = status.getAgent();

                        String agentId = "";
                        if (agent != null) {
                            agentId = agent.getId();
                            // Agent ids may carry a domain suffix; only the part before "@" is
                            // sent, so "a12@grp" becomes "a12".
                            int offset = agentId.indexOf("@");
                            if (offset > -1) {
                                agentId = agentId.substring(0, offset);
                            }
                        }

                        // Empty when the status has no agent, or when the agent id started with
                        // "@" and nothing was left after stripping.
                        if (TextUtils.isEmpty(agentId)) {
                            String user = logRepository.getUserId();
                            int offset = user.indexOf("@");
                            if (offset > -1) {
                                user = user.substring(0, offset);
                            }

                            // Assignment and note are sent together: state UNHANDLED, the current
                            // user's id without domain, and both touched flags set.
                            sendAssignmentUpdate(text, GroupItem.HandledState.UNHANDLED.name(), user, item.getItemId(), true, true, true, adapter.getSelectedPosition());
                        } else {
                            //send update
                            sendAssignmentUpdate(text, null, agentId, item.getItemId(), true, false, true, adapter.getSelectedPosition());
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Loads one page of the log: itemId -1 requests the first page and replaces the adapter list,
     * while any other id requests entries after that item and appends them. In assigned-to-me mode
     * the assigned URL is used, which takes neither the page size nor the outcome filter.
     */
    private void loadCallLog(int groupId, int pageSize, long itemId) {
        String url;
        if (assignedToMeMode) {
            url = logRepository.buildAssignedUrl(groupId, -1,  itemId);
        } else {
            url = logRepository.buildLogUrl(groupId, pageSize, itemId, groupFilter, true, null);
        }

        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(true);
        }
        Request<JSONObject> request = new JsonBodyRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs on every successful response, before the attach check; loadAssignedCalls
                // checks attachment in its own callbacks.
                loadAssignedCalls(selectedGroupId);
                // Clears the persistent error left by an earlier failed load.
                EvrizoAlertsManager.getInstance().dismiss("groupLogFailed");
                if (getActivity() != null && isAdded()) {
                    // Lets the scroll listener request the next page again.
                    idle = true;
                    if (itemId == -1) {
                        adapter.setItems(logRepository.parseLogs(response));
                    } else {
                        adapter.addItems(logRepository.parseLogs(response));
                    }

                    // The empty screen is used only for the ALL filter; a filtered tab with no
                    // rows keeps the tabs visible so another tab can be chosen.
                    if (adapter.getItemCount() == 0 && groupFilter == GroupItem.ItemType.ALL) {
                        // show empty view
                        appBar.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        String text;
                        // Four messages, chosen by whether a group filter is set and by the mode;
                        // the filtered ones include the group name, which may be null if the group
                        // is not found.
                        if (selectedGroupId == -1) {
                            if (assignedToMeMode) {
                                text = getResources().getString(R.string.no_assigned_items);
                            } else {
                                text = getResources().getString(R.string.empty_group_call_log);
                            }
                        } else {
                            if (assignedToMeMode) {
                                text = getResources().getString(R.string.no_assigned_items_selected_filter, getGroupName(selectedGroupId));
                            } else {
                                text = getResources().getString(R.string.empty_group_call_log_selected_filter, getGroupName(selectedGroupId));
                            }
                        }
                        ((TextView) emptyView.findViewById(R.id.no_log_items_view)).setText(text);
                    } else {
                        appBar.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    if (assignedToMeMode) {
                        // The count is the number of rows in the adapter, which includes every
                        // page appended so far.
                        String title = getString(R.string.calls_assiged_to_me) + "  (" + adapter.getItemCount() + ")";
                        assignedToMeText.setText(title);
                    }

                    // These counts are read from the repository after parseLogs has handled this
                    // response.
                    int answeredCount = logRepository.getAnsweredCount();
                    int missedCount = logRepository.getMissedCount();
                    int forwardedCount = logRepository.getForwardedCount();

                    // For answered 5, missed 3 and forwarded 2 the total is 10, and the all tab
                    // gets red 3/10, yellow 2/10 and green 5/10.
                    totalCallCount = answeredCount + missedCount + forwardedCount;
                    allTab.setCount(totalCallCount);
                    missedTab.setCount(missedCount);
                    answeredTab.setCount(answeredCount);
                    forwardedTab.setCount(forwardedCount);

                    // A zero total draws one full grey ring, which also keeps zero out of the
                    // chart denominators.
                    if (totalCallCount == 0) {
                        allTab.setChartPortions(new ChartPortion(greyColor, 100, 100));
                    } else {
                        allTab.setChartPortions(new ChartPortion(redColor, totalCallCount, missedCount),
                                new ChartPortion(yellowColor, totalCallCount, forwardedCount),
                                new ChartPortion(greenColor, totalCallCount, answeredCount));
                    }

                    if (missedCount == 0) {
                        missedTab.setChartPortions(new ChartPortion(greyColor, 100, 100));
                    } else {
                        // For missed 3 of 10 the missed tab shows red 3/10 and grey 7/10; the
                        // forwarded and answered tabs follow the same pattern.
                        missedTab.setChartPortions(new ChartPortion(redColor, totalCallCount, missedCount),
                                new ChartPortion(greyColor, totalCallCount, totalCallCount - missedCount));
                    }

                    if (forwardedCount == 0) {
                        forwardedTab.setChartPortions(new ChartPortion(greyColor, 100, 100));
                    } else {
                        forwardedTab.setChartPortions(new ChartPortion(yellowColor, totalCallCount, forwardedCount),
                                new ChartPortion(greyColor, totalCallCount, totalCallCount - forwardedCount));
                    }

                    if (answeredCount == 0) {
                        answeredTab.setChartPortions(new ChartPortion(greyColor, 100, 100));
                    } else {
                        answeredTab.setChartPortions(new ChartPortion(greenColor, totalCallCount, answeredCount),
                                new ChartPortion(greyColor, totalCallCount, totalCallCount - answeredCount));
                    }
                    String name = "";
                    // A preselected group's name wins; otherwise -1 shows "All" plus "groups" and
                    // any other id uses the repository's name for it.
                    if (preSelectedGroupId == -1) {
                        if (groupId == -1) {
                            name = getString(R.string.all) + " " + getString(R.string.groups);
                        } else {
                            name = logRepository.getGroupName(groupId);
                        }
                    } else {
                        name = preSelectedGroupName;
                    }

                    headerText.setText(name);
                    titleText.setText(name);
                    adapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                    }

                    // With a page size of 30, a server total of 45 enables paging and a total of
                    // 30 or less disables it; this is evaluated again after each page.
                    if (logRepository.getServerTotal() != 0 && logRepository.getServerTotal() > pageSize) {
                        canLoadMore = true;
                    } else {
                        canLoadMore = false;
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure hides the spinner and empty view and posts a persistent alert under
                // the key "groupLogFailed", which the next success dismisses.
                if (getActivity() != null && isAdded()) {
                    ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                    emptyView.setVisibility(View.GONE);
                    EvrizoAlertsManager.getInstance().addError("groupLogFailed", getActivity().getString(R.string.failed_to_fetch_call_log), true);
                }
            }
        });

        // Volley retry policy: 2500 ms first timeout, up to 3 retries, and each retry adds twice
        // the current timeout, so attempts wait 2500, 7500, 22500 and 67500 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                2500, 3, 2.0f));
        requestQueue.add(request);
    }


    /**
     * Fetches the calls assigned to the current user, for one group or for all when groupId is -1,
     * only when the V2 group call log setting is on. Only the number of items is used: it updates
     * the shortcut label and the assigned header, and in assigned-to-me mode a zero count switches
     * to the empty screen.
     */
    private void loadAssignedCalls(int groupId) {
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
            if (getActivity() != null && isAdded()) {
                ((MainFragmentActivity) getActivity()).setProgressVisible(true);
            }
            String url = logRepository.buildAssignedUrl(groupId, -1, -1);
            Request<JSONObject> request = new JsonBodyRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // idle is the paging requests' alone: a page may still be on its way.
                    if (getActivity() != null && isAdded()) {
                        ArrayList<GroupItem> items = logRepository.parseLogs(response);
                        int count = 0;
                        if (items != null) {
                            count = items.size();
                        }

                        // The header is updated only while the list is showing; if loadCallLog
                        // already switched to the empty screen, that screen stays.
                        if (appBar.getVisibility() == View.VISIBLE && refreshLayout.getVisibility() == View.VISIBLE) {
                            appBar.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            String text = getString(R.string.calls_assiged_to_me);
                            // A positive count shows the shortcut label with the number appended,
                            // for example "(4)".
                            if (count > 0) {
                                assignedCallsText.setVisibility(View.VISIBLE);
                                text += "  (" + count + ")";
                            } else {
                                if (assignedToMeMode) {
                                    // we hide everything and show some sort of empty screen
                                    appBar.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    String emptyText;
                                    if (selectedGroupId == -1) {
                                        emptyText = getResources().getString(R.string.no_assigned_items);
                                    } else {
                                        emptyText = getResources().getString(R.string.no_assigned_items_selected_filter, getGroupName(selectedGroupId));
                                    }
                                    ((TextView) emptyView.findViewById(R.id.no_log_items_view)).setText(emptyText);
                                }
                                // With nothing assigned the shortcut label is hidden.
                                assignedCallsText.setVisibility(View.GONE);
                            }
                            assignedCallsText.setText(text);
                            assignedToMeText.setText(text);
                        }

                        if (getActivity() != null && isAdded()) {
                            ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getActivity() != null && isAdded()) {
                        ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                        // On error only the spinner and the shortcut label are hidden; no message
                        // is shown.
                        assignedCallsText.setVisibility(View.GONE);
                    }
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(
                    2500, 3, 2.0f));
            requestQueue.add(request);
        }
    }

    /**
     * Looks up a group name by id in the groups list; without a list it can only return the
     * preselected name, whatever id is asked for, and it returns null when nothing matches.
     */
    private String getGroupName(int groupId) {
        String name = null;

        if (groups == null) {
            if (preSelectedGroupId != -1 && !TextUtils.isEmpty(preSelectedGroupName)) {
                name = preSelectedGroupName;
            }
        } else {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId() == groupId) {
                    name = groups.get(i).getName();
                    break;
                }
            }
        }

        return name;
    }


    /**
     * Fetches the distribution groups through DistributionGroupManager and hands them to the
     * repository so rows with missing group names can be redrawn. prepare shows the progress
     * indicator, call returns an empty list when the fragment has no activity, and deliver stores
     * the result in the repository and redraws every row; the fragment's own groups field is not
     * changed.
     */
    private class GroupsLoadTask extends PreparedTask<List<DistributionGroup>>
    {
        @Override
        public void prepare() {
            if (getActivity() != null) {
                ((MainFragmentActivity)getActivity()).setProgressVisible(true);
            }
        }

        @Override
        public List<DistributionGroup> call() {
            List<DistributionGroup> groups = new ArrayList<>();
            if (getActivity() != null) {
                groups = DistributionGroupManager.getInstance().fetchGroups(getActivity(), true);
            }
            return groups;
        }

        @Override
        public void deliver(List<DistributionGroup> groups) {
            super.deliver(groups);
            logRepository.setGroups((ArrayList<DistributionGroup>) groups);

            adapter.notifyDataSetChanged();
            if (getActivity() != null) {
                ((MainFragmentActivity)getActivity()).setProgressVisible(false);
            }
        }
    }

    /**
     * Returns the list position of a group id, or -1 when it is missing or the list is null; the
     * filter dialog adds 1 so -1 lands on the "All" row.
     */
    private int indexOfGroup(int groupId) {

        int index = -1;
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId() == groupId) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Downward scrolling only: when the first visible position plus the visible count reaches the
     * item count, for example 22 + 8 >= 30, the next page after the last item id is requested.
     * idle is cleared first so further scroll events send no duplicate request, and an empty
     * adapter (last id -1) sends nothing.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (idle && canLoadMore) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            idle = false;
                            if ( adapter.getLastItemId() != -1) {
                                loadCallLog(selectedGroupId, pageSize, adapter.getLastItemId());
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Sets labels, icons and grey placeholder rings on the four tabs, marks the tab matching
     * groupFilter as selected, and attaches click listeners. Each listener reloads from the first
     * page only when its outcome differs from the current filter, but always updates the selection
     * marks.
     */
    private void setupTabs() {

        allTab.setLabel(0, getString(R.string.all));
        missedTab.setLabel(0, getString(R.string.filter_missed_calls));
        forwardedTab.setLabel(0, getString(R.string.forwarded));
        answeredTab.setLabel(0, getString(R.string.answered));

        allTab.setTabIconHidden(false);
        missedTab.setTabIconImage(R.drawable.ic_content_missedsmall);
        forwardedTab.setTabIconImage(R.drawable.ic_content_forwardedsmall);
        answeredTab.setTabIconImage(R.drawable.ic_content_answeredsmall);

        // Full grey rings stay until the first log response supplies real counts.
        allTab.setChartPortions(new ChartPortion(greyColor, 100, 100));
        missedTab.setChartPortions(new ChartPortion(greyColor, 100, 100));
        forwardedTab.setChartPortions(new ChartPortion(greyColor, 100, 100));
        answeredTab.setChartPortions(new ChartPortion(greyColor, 100, 100));

        allTab.setSelected(false);
        missedTab.setSelected(false);
        forwardedTab.setSelected(false);
        answeredTab.setSelected(false);

        // Restores the selected tab for the filter in effect when the view is built.
        switch (groupFilter) {
            case ALL:
                allTab.setSelected(true);
                break;
            case ANSWERED:
                answeredTab.setSelected(true);
                break;
            case FORWARDED:
                forwardedTab.setSelected(true);
                break;
            case MISSED:
                missedTab.setSelected(true);
                break;
        }

        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupFilter != GroupItem.ItemType.ALL) {
                    groupFilter = GroupItem.ItemType.ALL;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }

                allTab.setSelected(true);
                missedTab.setSelected(false);
                forwardedTab.setSelected(false);
                answeredTab.setSelected(false);
            }
        });

        missedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupFilter != GroupItem.ItemType.MISSED) {
                    groupFilter = GroupItem.ItemType.MISSED;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }

                allTab.setSelected(false);
                missedTab.setSelected(true);
                forwardedTab.setSelected(false);
                answeredTab.setSelected(false);
            }
        });

        forwardedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupFilter != GroupItem.ItemType.FORWARDED) {
                    groupFilter = GroupItem.ItemType.FORWARDED;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }

                allTab.setSelected(false);
                missedTab.setSelected(false);
                forwardedTab.setSelected(true);
                answeredTab.setSelected(false);
            }
        });

        answeredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupFilter != GroupItem.ItemType.ANSWERED) {
                    groupFilter = GroupItem.ItemType.ANSWERED;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }

                allTab.setSelected(false);
                missedTab.setSelected(false);
                forwardedTab.setSelected(false);
                answeredTab.setSelected(true);
            }
        });
    }

    /**
     * Called by bind whenever a row's group name is empty; the post-increment test lets only the
     * first two calls submit a task and later calls just raise the counter.
     */
    private void loadGroups() {
        if (groupsLoadCount++ <= 1) {
            AsyncExecutor.submit(new GroupsLoadTask());
        }
    }


    /**
     * Builds a single-choice list with "All" at row 0 followed by the group names, preselecting
     * indexOfGroup(selectedGroupId) + 1. Apply maps row 0 to -1 and row n to groups[n - 1],
     * reloads from the first page and invalidates the options menu so the filter icon switches
     * between outline and filled.
     */
    private void showFilterDialog() {

        String[] items = null;

        if (groups != null) {
            items = new String[groups.size() + 1];
            // Offset of one so group i lands in row i + 1 after the "All" row.
            int j = 1;
            items[0] = getString(R.string.all);
            for (int i = 0; i < groups.size(); i++) {
                items[i + j] = groups.get(i).getName();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.filter_by_group));
        filterIndex = indexOfGroup(selectedGroupId) + 1;
        builder.setSingleChoiceItems(items, filterIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The choice is only stored; nothing reloads until Apply is pressed.
                filterIndex = i;
            }
        });

        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (filterIndex == 0) {
                    selectedGroupId = -1;
                } else {
                    DistributionGroup group = groups.get(filterIndex - 1);
                    selectedGroupId = group.getId();
                }
                loadCallLog(selectedGroupId, pageSize, -1);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
        // Cancel and dismiss change nothing; filterIndex is recomputed from selectedGroupId the
        // next time the dialog opens.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Code 1000 is the agent picker opened by showAgentPicker: with RESULT_OK and an agent, the
     * domain is stripped from the agent id and the row at selectedPosition is set to INPROGRESS
     * for that agent. Code 1001 is the detail screen opened from a row; a bundle in its result
     * replaces agentsMap, so agent lists fetched there are reused here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                DistributionGroup.AgentDTO agent = data.getParcelableExtra("selected_agent");
                if (agent != null) {
                    int selectedPosition = adapter.getSelectedPosition();
                    if (selectedPosition > -1) {
                        GroupItem item = adapter.getItem(selectedPosition);
                        String agentId = agent.getId();
                        int offset = agentId.indexOf("@");
                        if (offset > -1) {
                            agentId = agentId.substring(0, offset);
                        }
                        sendAssignmentUpdate(null, GroupItem.HandledState.INPROGRESS.name(), agentId, item.getItemId(), false, true, true, selectedPosition);
                    }
                }
            }
        } else if (requestCode == 1001) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    agentsMap = (HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>>)bundle.getSerializable("agentsMap");
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Bundle extras = null;
        if (item.getIntent() != null) {
            extras = item.getIntent().getExtras();
        }

        if (extras != null) {
            GroupItem.fromBundle(extras);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView calls init and configure on it.
        logRepository = new GroupCallLogRepository();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter menu appears only when the screen was not opened for a preselected group; the
        // outline icon means no group filter and the filled icon means one group is selected.
        if (preSelectedGroupId == -1) {
            inflater.inflate(R.menu.group_logs_menu, menu);
            if (selectedGroupId == -1) {
                menu.findItem(R.id.menu_choose_filter).setIcon(R.drawable.ic_navbar_filteroutline);
            } else {
                menu.findItem(R.id.menu_choose_filter).setIcon(R.drawable.ic_navbar_filter);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Theme colors replace the field defaults; this must come before setupTabs draws the
        // placeholder rings.
        redColor = ContextCompat.getColor(requireActivity(), R.color.red_group_log);
        yellowColor = ContextCompat.getColor(requireActivity(), R.color.yellow_group_log);
        greenColor = ContextCompat.getColor(requireActivity(), R.color.green_group_log);
        greyColor = ContextCompat.getColor(requireActivity(), R.color.grey_group_log);
        requestQueue = VolleyManager.getInstance(requireActivity()).getRequestQueue();

        if (getArguments() != null) {
            groups = getArguments().getParcelableArrayList("groups");
        }
        // From here on the arguments are read without a null check, so this fragment must be
        // created with an arguments bundle.
        preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);
        preSelectedGroupName = getArguments().getString("preSelectedGroupName", null);
        groupDomain = getArguments().getString("group_domain", null);
        agentsInGroup = getArguments().getParcelableArrayList("agentsInGroup");
        // A preselected group becomes the initial group filter.
        if (preSelectedGroupId != -1) {
            selectedGroupId = preSelectedGroupId;
        }

        assignedToMeMode = getArguments().getBoolean("callsAssignedToMeMode", false);
        // Assigned-to-me mode takes its group filter from the arguments, overriding the
        // preselected id set above.
        if (assignedToMeMode) {
            selectedGroupId = getArguments().getInt("selectedGroupId", -1);
        }

        // Server address, domain, user name and ticket from the settings are handed to the
        // repository, which uses them to build request URLs and identify the current user.
        String address = AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, "");
        String domain = AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, "");
        String user = AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, "");
        String token = AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
        logRepository.init(preSelectedGroupId, groups, agentsInGroup, preSelectedGroupName);
        logRepository.configure(address, domain, user, token);

        View view = inflater.inflate(R.layout.group_calllog_layout, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        assignedToMeText = (TextView) view.findViewById(R.id.assigned_to_me_textview);

        View tabsContainerLayout = view.findViewById(R.id.tabs_container_layout);
        appBar = (AppBarLayout) view.findViewById(R.id.id_appbar);
        allTab = (DonutTabItem) view.findViewById(R.id.all_tab);
        missedTab = (DonutTabItem) view.findViewById(R.id.missed_tab);
        forwardedTab = (DonutTabItem) view.findViewById(R.id.forwarded_tab);
        answeredTab = (DonutTabItem) view.findViewById(R.id.answered_tab);
        headerText = (TextView) view.findViewById(R.id.group_log_header);
        headerText.setText("");

        setHasOptionsMenu(true);

        View assignedToMeLayout = view.findViewById(R.id.calls_assigned_to_me_header);
        titleText = (TextView) view.findViewById(R.id.title_text);

        assignedCallsText = (TextView) view.findViewById(R.id.assigned_calls_textview);

        // setupTabs, the adapter, the empty view and all text views must be assigned before
        // loadCallLog, because its response callback writes to all of them.
        setupTabs();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_group_log_items);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = view.findViewById(R.id.empty);

        adapter = new CallLogAdapter();
        recyclerView.setAdapter(adapter);
        registerForContextMenu(recyclerView);

        // First page: item id -1 makes the response replace the adapter list.
        loadCallLog(selectedGroupId, pageSize, -1);

        setupScrollListener();

        // With the V2 setting, assigned-to-me mode hides the outcome tabs and shows the assigned
        // header; otherwise the shortcut label opens a new assigned-to-me instance.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
            if (assignedToMeMode) {
                tabsContainerLayout.setVisibility(View.GONE);
                assignedToMeLayout.setVisibility(View.VISIBLE);
            } else {
                assignedCallsText.setOnClickListener(assignedCallsClickListener);
            }
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_choose_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the first page and drops cached agent lists; the refresh spinner is cleared after
     * 3000 ms whether or not the response has arrived.
     */
    @Override
    public void onRefresh() {
        loadCallLog(selectedGroupId, pageSize, -1);
        if (agentsMap != null) {
            agentsMap.clear();
        }
        EvrizoApplication.runOnMainThreadDelayed(() -> refreshLayout.setRefreshing(false), 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity)requireActivity()).setActionBarTitle(getString(R.string.tab_title_log));
    }

    /**
     * Holds the rows: items stays null until the first setItems, and getItemCount reports 0 until
     * then. selectedPosition records the row a dialog or picker was opened for, so callbacks know
     * which row to update, and expandedPosition is the one row whose note is shown in full in
     * assigned-to-me mode.
     */
    private class CallLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {
        ArrayList<GroupItem> items;
        private int selectedPosition = -1;
        int expandedPosition = -1;


        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void addItems(ArrayList<GroupItem> items) {
            // Requires setItems to have run; paging only starts from a non-empty list, so a first
            // page has always been set before any append.
            this.items.addAll(items);
        }

        public GroupItem getItem(int position) {
            GroupItem item = null;
            // Returns null for a position at or past the end of the list.
            if (items != null && items.size() > position) {
                item = items.get(position);
            }
            return item;
        }

        /**
         * Id of the last row, used as the paging cursor; -1 when the list is empty or not yet set.
         */
        public long getLastItemId() {
            long itemId = -1;
            if (items != null && items.size() > 0) {
                itemId = items.get(items.size() - 1).getItemId();
            }
            return itemId;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void onBindViewHolder(CallLogViewHolder viewHolder, int position) {

            GroupItem item = items.get(viewHolder.getAbsoluteAdapterPosition());
            viewHolder.bind(item);
            viewHolder.itemView.setTag(item);
            // The bound position is kept on the holder so click handlers can notify and update the
            // right row.
            viewHolder.adapterPosition = position;


            // Only the expanded row shows its whole note; every other row is limited to two lines.
            if (assignedToMeMode) {
                if (expandedPosition == position) {
                    viewHolder.noteDetailed.setMaxLines(Integer.MAX_VALUE);
                } else {
                    viewHolder.noteDetailed.setMaxLines(2);
                }
            }
        }

        @Override
        public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.groups_calllog_item, parent, false);
            CallLogViewHolder viewHolder = new CallLogViewHolder(itemView);

            return viewHolder;
        }

        public void setExpandedPosition(int position) {
            this.expandedPosition = position;
        }

        public void setItems(ArrayList<GroupItem> items) {
            this.items = items;
        }

        /**
         * Ignores positions outside the list; the old row's call count is copied onto the new item
         * before it takes the old row's place.
         */
        public void replaceItem(int position, GroupItem item) {
            if (position >= 0 && position < items.size()) {
                GroupItem temp = items.get(position);
                if (temp != null) {
                    item.setCallCount(temp.getCallCount());
                }
                items.set(position, item);
            }
        }
    }

    /**
     * Binds one call entry into a row and handles its clicks: the call area, the row itself, the
     * pencil and note text, and the receiver pill. The receiver popup uses menu ids 104 assign to
     * me, 105 unassign, 106 cancel, 107 change assignee and 108 handled, which onMenuItemClick
     * turns into assignment updates or the agent picker.
     */
    private class CallLogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener, PopupMenu.OnMenuItemClickListener, View.OnTouchListener {
        public TextView callerIdText;
        public TextView groupText;
        public TextView receiverText;
        public View groupReceiverConnector;
        public View callIconLayout;
        public View callLayout;
        public TextView numberOfCalls;
        public TextView callTime;
        public TextView callDay;
        public View spacerView;
        public ImageView forwardScheduleImage;
        public RelativeLayout receiverLayout;
        public ImageView availableToPickIcon;
        public ImageView noteIcon;
        public View extraSpacing;

        public View noteLayout;
        public TextView noteDetailed;
        public ImageView pencilIcon;
        public ImageView noteIconLarge;

        /**
         * Item last bound to this holder; every click handler acts on it.
         */
        private GroupItem callLog;
        public int adapterPosition = -1;


        public CallLogViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
            callerIdText = (TextView) itemView.findViewById(R.id.caller_id_tv);
            groupText = (TextView) itemView.findViewById(R.id.group_tv);
            receiverText = (TextView) itemView.findViewById(R.id.receiver_tv);
            groupReceiverConnector = itemView.findViewById(R.id.group_receiver_connector);
            callIconLayout = itemView.findViewById(R.id.call_icon_layout);
            callLayout = itemView.findViewById(R.id.call_layout);
            numberOfCalls = (TextView) itemView.findViewById(R.id.number_of_calls);
            callTime = (TextView) itemView.findViewById(R.id.call_time);
            callDay = (TextView) itemView.findViewById(R.id.call_day);
            spacerView = itemView.findViewById(R.id.spacer_view);
            forwardScheduleImage = (ImageView) itemView.findViewById(R.id.forward_schedule_image);
            receiverLayout = itemView.findViewById(R.id.receiver_layout);
            availableToPickIcon = (ImageView) itemView.findViewById(R.id.available_to_pick_icon);
            noteIcon = (ImageView) itemView.findViewById(R.id.note_icon);
            extraSpacing = itemView.findViewById(R.id.extra_spacing);

            noteLayout = itemView.findViewById(R.id.note_layout);
            noteDetailed = (TextView) itemView.findViewById(R.id.note_detailed);
            pencilIcon = (ImageView) itemView.findViewById(R.id.pencil_icon);
            noteIconLarge = (ImageView) itemView.findViewById(R.id.note_icon_large);

            // Pencil, note text and call area clicks all route to onClick; touches on the call
            // area also go to onTouch for the pressed look.
            pencilIcon.setOnClickListener(this);
            noteDetailed.setOnClickListener(this);
            callLayout.setOnClickListener(this);
            callLayout.setOnTouchListener(this);

            // The receiver pill reacts to clicks only when the V2 setting is on.
            if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
                receiverLayout.setOnClickListener(this);
            }
        }

        /**
         * Opens the agent picker with the list and, when found, the call's current agent
         * preselected; results come back to this fragment under code 1000. A null list opens
         * nothing.
         */
        private void showAgentPicker(ArrayList<DistributionGroup.AgentDTO> agents) {
            AgentSelectDialog dialog = new AgentSelectDialog();
            Bundle bundle = new Bundle();
            if (agents != null) {
                DistributionGroup.AgentDTO selectedAgent = null;
                HandledStatus handledStatus = callLog.getHandledStatus();
                if (handledStatus != null) {
                    if (handledStatus.getAgent() != null) {
                        String agentId = handledStatus.getAgent().getId();
                        selectedAgent = logRepository.findAgentById(agentId, agents);
                    }
                }

                if (selectedAgent != null) {
                    bundle.putParcelable("selected_agent", selectedAgent);
                }
                bundle.putParcelableArrayList("agent_arraylist", agents);
                dialog.setArguments(bundle);
                dialog.setTargetFragment(GroupCallLogFragment2.this, 1000);
                dialog.show(requireActivity().getSupportFragmentManager(), "tag");
            }
        }

        /**
         * Resets every receiver view to hidden with default text color and background, since
         * holders are reused. For missed calls the handled state decides the look: HANDLED shows
         * the agent name on a filled pill, UNHANDLED shows a hollow pill with the pick icon and no
         * name, INPROGRESS shows the name on a hollow pill. Other calls show the forward target or
         * the answering agent, and the pill stays hidden when no name is found.
         */
        private void bindReceiverState() {
            groupReceiverConnector.setVisibility(View.INVISIBLE);
            receiverText.setVisibility(View.INVISIBLE);
            receiverText.setTextColor(UiUtils.getThemeColor(getContext(), android.R.attr.textColorPrimary));
            availableToPickIcon.setVisibility(View.INVISIBLE);
            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);

            receiverLayout.setVisibility(View.INVISIBLE);
            GroupItem item = callLog;

            if (item.getItemType() == GroupItem.ItemType.MISSED) {
                // Missed-call pills are clickable only with the V2 setting; all other pills are
                // made unclickable.
                receiverLayout.setClickable(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false));
                HandledStatus handledStatus = item.getHandledStatus();
                // A missed call without handled status leaves the receiver views hidden.
                if (handledStatus != null) {

                    String agentName = "";
                    AgentInfo agent = handledStatus.getAgent();
                    if (agent != null) {
                        // A missing display name falls back to the agent's fallback name.
                        if (agent.getDisplayName() == null) {
                            agentName = agent.getFallbackName();
                        } else {
                            agentName = agent.getDisplayName();
                        }
                    }

                    GroupItem.HandledState state = handledStatus.getState();
                    switch (state) {
                        case HANDLED:
                            receiverText.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                            receiverText.setText(agentName);
                            break;
                        case UNHANDLED:
                            receiverText.setVisibility(View.INVISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.VISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            receiverLayout.setTag("");
                            break;
                        case INPROGRESS:
                            receiverText.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            receiverText.setTextColor(UiUtils.getThemeColor(getContext(), android.R.attr.textColorPrimary));
                            receiverText.setText(agentName);
                            break;
                    }
                }
            } else {
                receiverLayout.setClickable(false);
                AgentInfo agentInfo = null;
                if (callLog.getItemType() == GroupItem.ItemType.FORWARDED) {
                    agentInfo = callLog.getForwardedTo();
                } else {
                    agentInfo = callLog.getAgent();
                }

                String name = null;
                if (agentInfo != null) {
                    if (agentInfo.getDisplayName() == null) {
                        name = agentInfo.getFallbackName();
                    } else {
                        name = agentInfo.getDisplayName();
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    groupReceiverConnector.setVisibility(View.INVISIBLE);
                    receiverText.setVisibility(View.INVISIBLE);
                    receiverLayout.setVisibility(View.INVISIBLE);
                } else {
                    receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                    receiverLayout.setVisibility(View.VISIBLE);
                    groupReceiverConnector.setVisibility(View.VISIBLE);
                    receiverText.setVisibility(View.VISIBLE);
                    receiverText.setText(name);
                }
            }
        }

        /**
         * Resets visibilities first because the holder may show a previous item, then fills in the
         * caller number (or an anonymous label), group name, receiver state, outcome color,
         * forward reason icon, note icon, call count and start time. The note area is shown only
         * for missed calls with the V2 setting in assigned-to-me mode, and its edit controls are
         * filled in last.
         */
        public void bind(GroupItem item) {
            callerIdText.setVisibility(View.VISIBLE);
            groupText.setVisibility(View.VISIBLE);
            receiverText.setVisibility(View.VISIBLE);
            groupReceiverConnector.setVisibility(View.VISIBLE);
            numberOfCalls.setVisibility(View.VISIBLE);
            spacerView.setVisibility(View.VISIBLE);
            forwardScheduleImage.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);

            callLog = item;
            if (TextUtils.isEmpty(item.getCallerNumber())) {
                callerIdText.setText(getString(R.string.callerid_anonymous));
            } else {
                callerIdText.setText(callLog.getCallerNumber());
            }

            String groupName = logRepository.getGroupName(callLog.getGroupId());
            if (TextUtils.isEmpty(groupName)) {
                // A missing group name starts a group fetch; GroupsLoadTask redraws all rows when
                // it finishes.
                loadGroups();
            }
            groupText.setText(groupName);

            bindReceiverState();

            boolean isForwarded = false;
            Drawable forwardRescheduleIcon = null;
            switch (callLog.getItemType()) {
                case ANSWERED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_green);
                    break;
                case MISSED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_red);
                    if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false) && assignedToMeMode) {
                        noteLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case FORWARDED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_yellow);
                    // Only QUEUE_CLOSED and NIGHTMODE forward reasons show the schedule image,
                    // which then replaces the call count, spacer and note icon.
                    if (callLog.getForwardReason() != null ) {
                        switch (callLog.getForwardReason()) {
                            case QUEUE_CLOSED:
                                isForwarded = true;
                                forwardRescheduleIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_content_fwdclosed);
                                break;
                            case NIGHTMODE:
                                isForwarded = true;
                                forwardRescheduleIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_content_fwdschedule);
                                break;
                        }
                    }
                    break;

            }

            if (isForwarded) {
                spacerView.setVisibility(View.INVISIBLE);
                numberOfCalls.setVisibility(View.INVISIBLE);
                noteIcon.setVisibility(View.INVISIBLE);
                extraSpacing.setVisibility(View.INVISIBLE);
                forwardScheduleImage.setVisibility(View.VISIBLE);
                forwardScheduleImage.setImageDrawable(forwardRescheduleIcon);
            } else {
                spacerView.setVisibility(View.VISIBLE);
                numberOfCalls.setVisibility(View.VISIBLE);
                noteIcon.setVisibility(View.INVISIBLE);
                extraSpacing.setVisibility(View.INVISIBLE);
                forwardScheduleImage.setVisibility(View.INVISIBLE);
            }

            // Outside assigned-to-me mode the note icon appears when the item is marked as having
            // a note or its handled status carries a non-empty note.
            if ( !assignedToMeMode) {
                if ( callLog.getNoteIncluded() ) {
                    noteIcon.setVisibility(View.VISIBLE);
                } else if(callLog.getHandledStatus() != null && !TextUtils.isEmpty(callLog.getHandledStatus().getNote())) {
                    noteIcon.setVisibility(View.VISIBLE);
                }
            }
            // The count is shown only for repeated calls, for example a count of 3 shows "(3)".
            if (callLog.getCallCount() > 1) {
                numberOfCalls.setVisibility(View.VISIBLE);
                numberOfCalls.setText("(" + callLog.getCallCount() + ")");
            } else {
                numberOfCalls.setVisibility(View.INVISIBLE);
            }
            // The start time is parsed as ISO UTC; a call from today shows only the time, any
            // other day also shows a relative date.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTime(AppUtils.parseIsoUtc(callLog.getStartTime()));

            callTime.setText(AppUtils.formatTime(calendar.getTime(), requireContext()));
            if (DateUtils.isToday(calendar.getTimeInMillis())) {
                callDay.setVisibility(View.GONE);
            } else {
                callDay.setVisibility(View.VISIBLE);
                callDay.setText(AppUtils.formatRelativeDate(callLog.getStartTime(), true, false));
            }

            // Editing is allowed when the user may change assignees, is the assignee, or the item
            // is UNHANDLED (the isAssigned flag below); otherwise the pencil is hidden. An empty
            // note makes the note text clickable when editing is allowed and dims the large icon
            // to 0.7; a non-empty note text is not clickable, so only the pencil edits it.
            if (noteLayout.getVisibility() == View.VISIBLE) {
                boolean  selectNewAgent = logRepository.canChangeAssignee(callLog.getGroupId());
                boolean isAssignedToMe = logRepository.isAssignedToMe(callLog);
                String note = "";
                boolean isAssigned = false;
                HandledStatus status = callLog.getHandledStatus();
                if ( status != null ) {
                    if (!TextUtils.isEmpty(callLog.getHandledStatus().getNote())) {
                        note = callLog.getHandledStatus().getNote();
                    }
                    isAssigned = (callLog.getHandledStatus().getState() == GroupItem.HandledState.UNHANDLED);
                }

                boolean isEnabled = true;
                if ( !selectNewAgent && !isAssignedToMe && !isAssigned ) {
                    // we have to disable it
                    isEnabled = false;
                    pencilIcon.setVisibility(View.INVISIBLE);
                } else {
                    pencilIcon.setVisibility(View.VISIBLE);
                }

                noteDetailed.setText(note);
                if ( TextUtils.isEmpty(note) ) {
                    noteDetailed.setClickable(isEnabled);
                    noteIconLarge.setAlpha(0.7f);
                } else {
                    noteDetailed.setClickable(false);
                    noteIconLarge.setAlpha(1f);
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

        }

        @Override
        public void onClick(View view) {
            int state;
            switch (view.getId()) {
                case R.id.call_layout:
                    // With the V2 setting and canCall, the item is first marked INPROGRESS for the
                    // current user; the call itself is started either way.
                    if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false) && logRepository.canCall(callLog)) {
                        sendAssignmentUpdate(null, GroupItem.HandledState.INPROGRESS.name(), logRepository.getUserId(), callLog.getItemId(), false, true, false, adapterPosition);
                    }
                    logRepository.startCall((AppCompatActivity) getActivity(), callLog.getCallerNumber());
                    break;
                case R.id.group_log_item_layout:
                    // Toggles this row's note between one line and all lines and records it as the
                    // only expanded row, collapsing the previous one; the rebinds from
                    // notifyItemChanged then apply the two-line or full limit from
                    // expandedPosition.
                    if (assignedToMeMode) {
                        if (noteLayout.getVisibility() == View.VISIBLE) {
                            state = noteDetailed.getMaxLines() == 1 ? Integer.MAX_VALUE : 1;
                            noteDetailed.setMaxLines(state);
                            if (adapterPosition == adapter.expandedPosition) {
                                adapter.setExpandedPosition(-1);
                            } else {
                                adapter.notifyItemChanged(adapter.expandedPosition);
                                adapter.setExpandedPosition(adapterPosition);
                            }
                            adapter.notifyItemChanged(adapterPosition);
                        }
                    } else {
                        // Opens the detail screen for this caller with the group context, filters
                        // and cached agents; its result returns under code 1001.
                        Fragment f = new GroupCallLogFragment();
                        Bundle b = new Bundle();

                        // Without a group list the preselected group details are passed instead of
                        // the list.
                        if (groups == null) {
                            b.putString("preSelectedGroupName", preSelectedGroupName);
                            b.putInt("preSelectedGroupId", preSelectedGroupId);
                            b.putString("group_domain", groupDomain);
                            b.putParcelableArrayList("agentsInGroup", agentsInGroup);
                        } else {
                            b.putParcelableArrayList("groups", groups);
                        }

                        b.putSerializable("agentsMap", agentsMap);
                        b.putString("callerNumber", callLog.getCallerNumber());
                        b.putString("selectedItemType", groupFilter.name());
                        b.putString("itemGroupLogType", callLog.getItemType().name());
                        b.putInt("selectedGroupId", selectedGroupId);
                        b.putInt("itemGroupId", callLog.getGroupId());

                        f.setArguments(b);
                        f.setTargetFragment(GroupCallLogFragment2.this, 1001);
                        ((MainFragmentActivity) requireActivity()).addDetailsFragment(f);
                    }
                    break;
                case R.id.pencil_icon:
                case R.id.note_detailed:
                    // Records the row so the note dialog's update goes to this position.
                    adapter.selectedPosition = adapterPosition;
                    showNoteDialog(callLog);
                    break;
                case R.id.receiver_layout:
                    if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
                        adapter.selectedPosition = adapterPosition;
                        // A popup is offered only for missed calls with handled status: always
                        // when UNHANDLED, and when HANDLED or INPROGRESS only to a user who may
                        // change assignees or is the assignee.
                        boolean canShowMenu = false;
                        boolean isAssignedToMe = logRepository.isAssignedToMe(callLog);
                        if (callLog.getItemType() == GroupItem.ItemType.MISSED) {
                            HandledStatus status = callLog.getHandledStatus();
                            if (status != null) {
                                switch (status.getState()) {
                                    case UNHANDLED:
                                        canShowMenu = true;
                                        break;
                                    case HANDLED:
                                        if (logRepository.canChangeAssignee(callLog.getGroupId()) || isAssignedToMe) {
                                            canShowMenu = true;
                                        }
                                        break;
                                    case INPROGRESS:
                                        if (isAssignedToMe || logRepository.canChangeAssignee(callLog.getGroupId())) {
                                            canShowMenu = true;
                                        }
                                        break;
                                }
                            }
                        }

                        if (canShowMenu) {
                            PopupMenu popup = new PopupMenu(requireContext(), view);

                            MenuItem handledItem = null;
                            MenuItem unselectItem = null;
                            boolean showMe = logRepository.canAssignToMe(callLog.getGroupId());
                            boolean showMove = logRepository.canChangeAssignee(callLog.getGroupId());
                            HandledStatus status = callLog.getHandledStatus();
                            // status is non-null here because canShowMenu is only set when it is.
                            // Example: a user who may change assignees but is not the assignee of
                            // an INPROGRESS call gets unassign, handled, change assignee and
                            // cancel; cancel is added in every case.
                            switch (status.getState()) {
                                case HANDLED:
                                    if (showMove ||( showMe && isAssignedToMe) ) {
                                        popup.getMenu().add(0, 105, 0, R.string.unassign);
                                    }
                                    break;
                                case UNHANDLED:
                                    if (showMe) {
                                        popup.getMenu().add(0, 104, 0, R.string.assign_to_me);
                                    }
                                    if (showMove) {
                                        popup.getMenu().add(0, 107, 0, R.string.change_assignee);
                                    }
                                    break;
                                case INPROGRESS:
                                    if (showMe && isAssignedToMe) {
                                        unselectItem = popup.getMenu().add(0, 105, 0, R.string.unassign);
                                        handledItem = popup.getMenu().add(0, 108, 0, R.string.handled);
                                    }
                                    if (showMove) {
                                        // we add handled and unassign to allow the agent to clear the in progress status
                                        if (unselectItem == null) {
                                            unselectItem = popup.getMenu().add(0, 105, 0, R.string.unassign);
                                        }

                                        if (handledItem == null) {
                                            handledItem = popup.getMenu().add(0, 108, 0, R.string.handled);
                                        }

                                        popup.getMenu().add(0, 107, 0, R.string.change_assignee);
                                    }
                                    break;
                            }


                            popup.getMenu().add(0, 106, 0, R.string.button_cancel);
                            UiUtils.setMenuTextColor(getContext(), popup.getMenu());
                            popup.setOnMenuItemClickListener(this);
                            popup.show();
                        }
                    }
                    break;
            }
        }

        /**
         * 104 sets INPROGRESS for the current user; 105 sets UNHANDLED with the current user's id;
         * 108 sets HANDLED for the current user or, for someone else's call, for its agent with
         * the domain stripped and isAssigned true; 107 opens the agent picker. 106 and any other
         * id do nothing, and the method returns false in all cases.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
                switch (item.getItemId()) {
                    case 104:
                        sendAssignmentUpdate(null, GroupItem.HandledState.INPROGRESS.name(), logRepository.getUserId(), callLog.getItemId(), false, true, false, adapterPosition);
                        break;
                    case 108:
                        if (logRepository.isAssignedToMe(callLog)) {
                            sendAssignmentUpdate(null, GroupItem.HandledState.HANDLED.name(), logRepository.getUserId(), callLog.getItemId(), false, true, false, adapterPosition);
                        } else {
                                // Without handled status nothing is sent.
                                HandledStatus status = callLog.getHandledStatus();
                                if (status != null) {
                                    String agentId = status.getAgent().getId();
                                    int offset = agentId.indexOf("@");
                                    if (offset > -1) {
                                        agentId = agentId.substring(0, offset);
                                    }
                                    sendAssignmentUpdate(null, GroupItem.HandledState.HANDLED.name(), agentId, callLog.getItemId(), false, true, true, adapterPosition);
                                }
                            }
                        break;
                    case 105:
                        sendAssignmentUpdate(null, GroupItem.HandledState.UNHANDLED.name(), logRepository.getUserId(), callLog.getItemId(), false, true, false, adapterPosition);
                        break;
                    case 107:
                        int groupId = callLog.getGroupId();

                        // Agent lists come from the cache first, then from the repository (cached
                        // when non-empty), and last from a network fetch whose result is also
                        // cached.
                        if ( agentsMap.containsKey(groupId) ) {
                            showAgentPicker(agentsMap.get(groupId));
                        } else {
                            ArrayList<DistributionGroup.AgentDTO> agents = logRepository.getAgentsForGroup(callLog.getGroupId());
                            if (agents != null && agents.size() > 0) {
                                agentsMap.put(groupId, agents);
                                showAgentPicker(agents);
                            } else {
                                String domain;
                                // The preselected group's domain is used when this item belongs to
                                // that group; otherwise the repository's group record supplies it,
                                // or an empty string when the group is unknown.
                                if (!TextUtils.isEmpty(groupDomain) && preSelectedGroupId == groupId) {
                                    domain = groupDomain;
                                } else {
                                    DistributionGroup group = logRepository.findGroup(groupId);
                                    domain = group != null ? group.getDomain() : "";
                                }
                                if (getActivity() != null) {
                                    ((MainFragmentActivity)getActivity()).setProgressVisible(true);
                                }
                                DistributionGroupManager.getInstance().fetchGroup("" + groupId, domain, false, new DistributionGroupManager.FetchCallback() {
                                    @Override
                                    public void onSuccess(DistributionGroup group) {
                                        ArrayList<DistributionGroup.AgentDTO> agents = (ArrayList<DistributionGroup.AgentDTO>)group.getAgents();
                                        agentsMap.put(groupId, agents);
                                        showAgentPicker(agents);
                                        if (getActivity() != null) {
                                            ((MainFragmentActivity)getActivity()).setProgressVisible(false);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_fetch_agents, Toast.LENGTH_SHORT);
                                        if (getActivity() != null) {
                                            ((MainFragmentActivity)getActivity()).setProgressVisible(false);
                                        }
                                    }
                                });
                            }
                        }

                        break;
                }
            }

            return false;
        }

        /**
         * Dims the call area to half opacity while pressed and restores it on release or cancel;
         * returning false lets the click still reach onClick.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (view.getId() == R.id.call_layout) {
                int action = motionEvent.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1f);
                        break;
                }
            }

            return false;
        }
    }

}
