/*
 * Shows a paged list of group call log entries for one caller number and lets the user add notes
 * to calls and change the handling state or assignee of missed calls. onCreateView reads the
 * fragment arguments and stored settings, configures the repository, builds the RecyclerView and
 * adapter, and requests the first page with lastId -1. A scroll listener then asks for further
 * pages, using the last loaded item's id as the cursor. The view holder binds each GroupItem and
 * sends taps to a note dialog, a popup menu, an agent picker or an outgoing call. Each edit goes
 * through updateCallEntry, whose PUT response replaces the item at the position stored when the
 * request was made.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.GroupCallLogRepository;
import com.evrizo.mobile.android.groups.GroupItem;
import com.evrizo.mobile.android.groups.HandledStatus;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.call.ui.UiUtils;
import app.network.JsonBodyRequest;
import app.network.VolleyManager;
import uc.AgentInfo;
import app.groups.DistributionGroupManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupCallLogFragment extends BaseFragment {

	/**
	 * Group list taken from the "groups" argument and passed to the repository in init; it stays
	 * null if the fragment has no arguments.
	 */
	private ArrayList<DistributionGroup> groups = null;
	private String callerNumber = null;
	private GroupItem.ItemType selectedItemType = GroupItem.ItemType.ALL;
	/**
	 * Call type filter for the list. It is passed into the log URL and picks the caption when
	 * "show all calls" is off; it stays null unless the "itemGroupLogType" argument is non-empty.
	 */
	private GroupItem.ItemType itemGroupLogType = null;
	private int selectedGroupId = -1;
	/**
	 * Group used for fetching when "show all calls" is off; the log URL is then built with
	 * byItemGroup set to true.
	 */
	private int itemGroupId = -1;
	/**
	 * Total reported by the server in the last applied response; -1 until a response arrives. It
	 * is compared with pageSize to decide whether more pages exist.
	 */
	private int serverTotal = -1;
	/**
	 * When true at the time a response arrives, the page is stored but the caption and progress
	 * are not updated; a fresh fetch from the start is issued instead.
	 */
	private boolean refreshPending = false;
	private boolean showAllCalls = false;
	/**
	 * Limit sent with every fetch, and also the threshold that serverTotal must exceed for paging
	 * to continue.
	 */
	private int pageSize = 30;
	/**
	 * Gates the scroll listener, so no further page is requested once the last response showed
	 * that everything fits in one page.
	 */
	private boolean hasMorePages = true;
	private String preSelectedGroupName = null;
    private String groupDomain = null;
    /**
     * Group chosen before this screen opened. It is used for fetching when "show all calls" is on,
     * for the caption's group name, and for choosing the domain when agents are fetched.
     */
    private int preSelectedGroupId = -1;
	private ArrayList<DistributionGroup.AgentDTO> agentsInGroup = null;
	private GroupCallLogRepository logManager = null;
	/**
	 * Cache of agent lists keyed by group id. It is replaced by the "agentsMap" argument, filled
	 * on demand by the change-assignee action, and handed back to the target fragment in
	 * onDestroy.
	 */
	private HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>> agentsMap = new HashMap<>();
	private RequestQueue requestQueue;
	private CallLogAdapter adapter;
	private LinearLayoutManager layoutManager;
	private RecyclerView logRecyclerView;
	/**
	 * Cleared by the scroll listener just before it requests a page and set again by both response
	 * listeners, so only one page request is in flight at a time.
	 */
	private boolean fetchComplete = true;
	/**
	 * Scratch values for the scroll listener. firstVisible holds the number of attached child
	 * views and visibleCount holds the first visible adapter position.
	 */
	int visibleCount, firstVisible, totalCount;
	public TextView callCountView, callerIdView, callTypeView;


	/**
	 * Shows a dialog to add or edit a note on a group call item.
	 *
	 * @param item Group call item.
	 */
	private void showNoteDialog(final GroupItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle(R.string.presence_note_tile);
		// A multi-line plain text field; IME_FLAG_NO_ENTER_ACTION keeps the Enter key inserting
		// new lines instead of triggering an editor action.
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setSingleLine(false);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		// Caps the note at 255 characters while the user types.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
		builder.setView(input);
		HandledStatus hStatus = item.getHandledStatus();
		if (hStatus != null) {
			String note = hStatus.getNote();
			// An existing note is prefilled and the caret is placed after its last character, so
			// the user can keep typing.
			if (!TextUtils.isEmpty(note)) {
				input.setText(hStatus.getNote());
				input.setSelection(note.length());
			}
		}
		builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String note = input.getText().toString();
				// If the user already holds the call, only the note is sent: state is null, the
				// user's own id is used, and the agent is left out of the URL. The position is
				// read from the adapter, which onClick set before opening this dialog.
				if (logManager.isAssignedToMe(item)) { // add the note only
					updateCallEntry(note, null, logManager.getUserId(), item.getItemId(), true, false, false, adapter.getContextPosition());
				} else if (item.getHandledStatus() != null) { // add the note and set the handled state if available
					String agentId = "";
					AgentInfo assignedAgent = item.getHandledStatus().getAgent();
					if (assignedAgent != null) {
						agentId = assignedAgent.getId();
						// Ids may carry a domain part after "@". Only the part before it goes into
						// the URL; for example, "42@example" becomes "42".
						int pos = agentId.indexOf("@");
						if (pos > -1) {
							agentId = agentId.substring(0, pos);
						}
					}
					// With no assignee, the note is sent together with the UNHANDLED state, and
					// the user's own id (domain removed) is placed in the URL.
					if (TextUtils.isEmpty(agentId)) { // UNHANDLED
						String fullId = logManager.getUserId();
						int pos = fullId.indexOf("@");
						if (pos > -1) {
							fullId = fullId.substring(0, pos);
						}
						updateCallEntry(note, GroupItem.HandledState.UNHANDLED.name(), fullId, item.getItemId(), true, true, true, adapter.getContextPosition());
					} else { // IN PROGRESS or HANDLED
						// With an existing assignee, that agent stays in the URL and only the note
						// is sent, so the assignment is left unchanged.
						updateCallEntry(note, null, agentId, item.getItemId(), true, false, true, adapter.getContextPosition());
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
		Dialog dialog = builder.create();
		Window dialogWindow = dialog.getWindow();
		// Opens the soft keyboard together with the dialog so the user can type at once.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

	}

	/**
	 * Builds and sends the asynchronous group call logs fetching request.
	 *
	 * @param callerNumber Caller number whose calls are requested
	 * @param lastId ID of the last loaded call, or -1 to load from the start
	 * @param limit Maximum length of items returned
	 */
	private void fetchCallLogs(final String callerNumber, final long lastId, final int limit) {
		final int groupId;
        final boolean byItemGroup;
        // In "show all calls" mode, calls of the caller are requested for the preselected group
        // without filtering by the item group. Otherwise the item's group is used with byItemGroup
        // set to true.
        if (showAllCalls) {
            groupId = preSelectedGroupId;
            byItemGroup = false;
        } else {
            groupId = itemGroupId;
            byItemGroup = true;
        }
        String url = logManager.buildLogUrl(groupId, limit, lastId, itemGroupLogType, byItemGroup, callerNumber);
        // Progress stays visible until a response without refreshPending or an error response
        // hides it.
        if (getActivity() != null) {
			((MainFragmentActivity) getActivity()).setProgressVisible(true);
		}
		JsonBodyRequest jsonRequest = new JsonBodyRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The fragment may be detached before the response arrives; touching views or
				// getString then would fail, so the response is dropped.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				fetchComplete = true;
				// lastId -1 marks a first-page request, which replaces the list (after a menu
				// toggle, for example). Any other id appends the page to the items already loaded.
				if (lastId == -1) {
					adapter.setItems(logManager.parseLogs(response));
				} else {
					adapter.addItems(logManager.parseLogs(response));
				}
				if (refreshPending) {
					fetchCallLogs(callerNumber, -1, pageSize);
				} else {
					// The counts come from the repository and reflect the response that parseLogs
					// has just processed.
					int callCount = 0;
					int answeredCount = logManager.getAnsweredCount();
					int missedCount = logManager.getMissedCount();
					int forwardedCount = logManager.getForwardedCount();
					serverTotal = logManager.getServerTotal();
					String caption;
					String groupName = "";
					if (preSelectedGroupId != -1) {
                        groupName = logManager.getGroupName(preSelectedGroupId);
                    } else if (itemGroupId != -1) {
                        groupName = logManager.getGroupName(itemGroupId);
                    }
					// An empty caller number is shown with the anonymous caller label.
					if (TextUtils.isEmpty(callerNumber)) {
						callerIdView.setText(getString(R.string.callerid_anonymous));
					} else {
						callerIdView.setText(callerNumber);
					}
                    // In "show all calls" mode the caption and count always use ALL, whatever
                    // filter was passed in.
                    GroupItem.ItemType type = showAllCalls ? GroupItem.ItemType.ALL : itemGroupLogType;
					switch (type) {
						case ALL:
							// The count is the sum of all three categories; for example, 5
							// answered, 2 missed and 1 forwarded are shown as "(8)".
							callCount = answeredCount + missedCount + forwardedCount;
							// The ALL caption names the group only when a group was preselected,
							// and uses the generic caption otherwise.
							caption = preSelectedGroupId != -1 ? GroupCallLogFragment.this.getString(R.string.all_calls_for_group, groupName) : GroupCallLogFragment.this.getString(R.string.all_calls);
							break;
						case ANSWERED:
							callCount = answeredCount;
							caption = GroupCallLogFragment.this.getString(R.string.answered_calls_for_group, groupName);
							break;
						case MISSED:
							callCount = missedCount;
							caption = GroupCallLogFragment.this.getString(R.string.missed_calls_for_group, groupName);
							break;
						case FORWARDED:
							callCount = forwardedCount;
							caption = GroupCallLogFragment.this.getString(R.string.forwarded_calls_for_group, groupName);
							break;
						default:
							caption = GroupCallLogFragment.this.getString(R.string.all_calls);
							break;
					}
					callCountView.setText("(" + callCount + ")");
					callTypeView.setText(caption);

					adapter.notifyDataSetChanged();
					if (getActivity() != null) {
						((MainFragmentActivity) getActivity()).setProgressVisible(false);
					}
					// More pages are expected only when the server total is larger than one page.
					// For example, a total of 45 with pageSize 30 keeps paging on, while a total
					// of 30 or -1 turns it off.
					if (serverTotal != 0 && serverTotal > pageSize) {
						hasMorePages = true;
					} else {
						hasMorePages = false;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null || !isAdded()) {
					return;
				}
				// Resetting the flag lets a later scroll try the page again after a failure.
				fetchComplete = true;
				((MainFragmentActivity) getActivity()).setProgressVisible(false);
			}
		});
		// Volley retry policy: a 2500 ms initial timeout, up to 3 retries, and each retry's
		// timeout grown by the backoff multiplier of 2.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 2.0F));
		requestQueue.add(jsonRequest);
	}

	/**
	 * Attaches a scroll listener to the log list that loads the next page when the end is reached
	 */
	private void attachScrollListener() {
		logRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Only downward scrolling (positive dy) can trigger loading.
				if(dy > 0) {
					// Attached view count plus first visible position reaching the item count
					// means the last item is on screen. For example, 10 children starting at
					// position 20 with 30 items gives 30 >= 30.
					firstVisible = layoutManager.getChildCount();
					totalCount = layoutManager.getItemCount();
					visibleCount = layoutManager.findFirstVisibleItemPosition();
					if (fetchComplete && hasMorePages) {
						if (firstVisible + visibleCount >= totalCount) {
							// The flag is cleared before the request is sent, so further scroll
							// events cannot start a second request for the same page.
							fetchComplete = false;
							// The id of the last loaded item is sent as the cursor; -1 means the
							// list is empty and no page request is made.
							if (adapter.getLastCallId() != -1) {
								fetchCallLogs(callerNumber, adapter.getLastCallId(), pageSize);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Updates call entry's agent assignment and/or add a note.
	 *
	 * @param note Note text
	 * @param state Handled state name
	 * @param fullAgentId Agent ID used in the request URL
	 * @param itemId Call item ID
	 * @param hasNote Whether the note is sent
	 * @param hasState Whether the state is sent
	 * @param withAgent Whether the agent is part of the request URL
	 * @param position RecyclerView adapter's position
	 */
	private void updateCallEntry(String note, String state, String fullAgentId, final long itemId, final boolean hasNote, final boolean hasState, boolean withAgent, final int position) {
		// The repository builds the item URL and adds the agent id only when withAgent is true.
		String url = logManager.buildUpdateUrl(itemId, fullAgentId, withAgent);
		Map<String, String> params = new HashMap<>();
		// Only the requested fields go into the JSON body; for example, a note-only edit sends
		// just {"note": ...}.
		if (hasState) {
			params.put("state", state);
		}
		if (hasNote) {
			params.put("note", note);
		}
		JsonBodyRequest jsonRequest = new JsonBodyRequest(Request.Method.PUT, url, new JSONObject(params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
			    // The server returns the updated item. It replaces the entry at the position
			    // captured when the request was made, so a position outside the current list is
			    // ignored by replaceItem.
			    GroupItem item = logManager.parseUpdatedItem(response);
				if (item != null) {
					adapter.replaceItem(position, item);
					adapter.notifyItemChanged(position);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() != null) {
					// When a request carried both a note and a state, a failure is reported as a
					// note failure.
					if (hasNote) {
						EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_set_note, Toast.LENGTH_SHORT);
					} else if (hasState) {
						EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_set_agent, Toast.LENGTH_SHORT);
					}
				}
			}
		});
		requestQueue.add(jsonRequest);
	}

	/**
	 * Receives the agent selected in the agent picker and assigns it to the context call
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code that showAgentPicker sets on the agent dialog; other codes and
		// cancelled results are ignored.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			DistributionGroup.AgentDTO selectedAgent = data.getParcelableExtra("selected_agent");
			if (selectedAgent != null) {
			    int position = adapter.getContextPosition();
			    // The target row is the one stored in contextPosition when the popup menu was
			    // opened; -1 means no row was chosen.
			    if (position > -1) {
				    GroupItem item = adapter.getCall(position);
				    String fullId = selectedAgent.getId();
				    String agentId = fullId;
				    int pos = fullId.indexOf("@");
				    if (pos > -1) {
					    agentId = fullId.substring(0, pos);
				    }
				    // Picking an agent assigns the call to that agent as INPROGRESS, with the
				    // domain-stripped id placed in the URL.
				    updateCallEntry(null, GroupItem.HandledState.INPROGRESS.name(), agentId, item.getItemId(), false, true, true, position);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The repository is created here so that it exists before onCreateView configures it and
		// the first fetch builds URLs from it.
		logManager = new GroupCallLogRepository();
	}

	/**
	 * Inflates menu items
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.group_logs_detailed_menu, menu);
		MenuItem menuAllCalls = menu.findItem(R.id.menu_show_all_calls);
		// The menu title is the caption resource followed by a space and the caller number, or the
		// anonymous caller label when the number is empty.
		menuAllCalls.setTitle(TextUtils.concat(
				GroupCallLogFragment.this.getString(R.string.all_calls_from), " ",
				TextUtils.isEmpty(callerNumber) ? GroupCallLogFragment.this.getString(R.string.callerid_anonymous) : callerNumber));
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Creates the view for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.group_calllog_detailed_layout, container, false);
		// Only this read is guarded. The reads that follow call getArguments() directly, so the
		// fragment must be created with arguments.
		if (getArguments() != null) {
			groups = getArguments().getParcelableArrayList("groups");
		}
        callerNumber = getArguments().getString("callerNumber", null);
		String type = getArguments().getString("selectedItemType", null);
		if (!TextUtils.isEmpty(type)) {
			selectedItemType = GroupItem.ItemType.stringToEnum(type);
		}
		type = getArguments().getString("itemGroupLogType", null);
		if (!TextUtils.isEmpty(type)) {
			itemGroupLogType = GroupItem.ItemType.stringToEnum(type);
		}
		selectedGroupId = getArguments().getInt("selectedGroupId", -1);
		itemGroupId = getArguments().getInt("itemGroupId", -1);
		preSelectedGroupName = getArguments().getString("preSelectedGroupName", null);
        groupDomain = getArguments().getString("group_domain", null);
		preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);
		agentsInGroup = getArguments().getParcelableArrayList("agentsInGroup");
		// Replaces the empty default map with the map passed in by the opening fragment.
		agentsMap = (HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>>) getArguments().getSerializable("agentsMap");
		String serverAddress = AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, "");
		String domain = AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, "");
		String userName = AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, "");
		String secret = AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
		logManager.configure(serverAddress, domain, userName, secret);
		logManager.init(preSelectedGroupId, groups, agentsInGroup, preSelectedGroupName);

		// Uses the shared Volley request queue instead of creating a new one.
		requestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();

		callCountView = rootView.findViewById(R.id.call_count);
		callerIdView = rootView.findViewById(R.id.caller_id_tv);
		callTypeView = rootView.findViewById(R.id.call_type_description);

		MainFragmentActivity activity = (MainFragmentActivity) requireActivity();
		activity.setActionBarTitle(getString(R.string.tab_title_log));
		callCountView.setText("");
		callerIdView.setText("");

		logRecyclerView = (RecyclerView) rootView.findViewById(R.id.log_items_rv);
		logRecyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		logRecyclerView.setLayoutManager(layoutManager);
		adapter = new CallLogAdapter();
		logRecyclerView.setAdapter(adapter);
		registerForContextMenu(logRecyclerView);
		logRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// The first page is requested from the start (lastId -1); the scroll listener is attached
		// afterwards to load the pages that follow.
		fetchCallLogs(callerNumber, -1, pageSize);
		attachScrollListener();
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pass on the current agents data
		Intent returnIntent = new Intent();
		Bundle args = new Bundle();
		args.putSerializable ("agentsMap", agentsMap);
		returnIntent.putExtras(args);
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(1001, Activity.RESULT_OK, returnIntent);
		}

	}

	/**
	 * Handles menu item clicks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        if (id == R.id.menu_show_all_calls) {
			// Toggles the checkable menu item and reloads from the start, so the list is replaced
			// by the newly scoped results.
			item.setChecked(!item.isChecked());
			showAllCalls = item.isChecked();
			fetchCallLogs(callerNumber, -1, pageSize);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Recycler view adapter class for the selected group log items
	 */
	private class CallLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {

		/**
		 * Stays null until the first successful fetch calls setItems; getItemCount reports 0 until
		 * then.
		 */
		ArrayList<GroupItem> items;
		/**
		 * expandedPosition is the row whose note shows every line, or -1. contextPosition is the
		 * row last chosen for a note or menu action, and the dialog and picker results rely on it.
		 */
		int expandedPosition = -1, contextPosition = -1;

		public CallLogAdapter() {
			super();
		}

		@Override
		public int getItemCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// The item id is the adapter position, so it does not identify a call once rows move.
			return position;
		}

		/**
		 * Appends to the existing list, so setItems must have run first.
		 */
		public void addItems(ArrayList<GroupItem> newItems) {
			items.addAll(newItems);
		}

		public GroupItem getCall(int position) {
			// Returns null for positions past the end of the list.
			if (items != null && items.size() > position) {
				return items.get(position);
			}
			return null;
		}

		public long getLastCallId() {
			if (items != null && items.size() > 0) {
				// The id of the final item serves as the paging cursor; -1 means the list is
				// empty.
				return items.get(items.size() - 1).getItemId();
			}
			return -1;
		}



		public int getContextPosition() {
			return contextPosition;
		}

		@Override
		public void onBindViewHolder(CallLogViewHolder holder, final int position) {
            // The expanded row shows every line of its note; all other rows are clipped to 2
            // lines.
            if (expandedPosition == position) {
				holder.noteText.setMaxLines(Integer.MAX_VALUE);
			} else {
				holder.noteText.setMaxLines(2);
			}
			holder.bindCall(items.get(position));
			// The position is stored on the holder so click and menu handlers can tell the adapter
			// which row to update.
			holder.boundPosition = position;
		}

		/**
		 * Creates the view holder for this adapter
		 */
		@Override
		public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.groups_calllog_detailed_item, parent, false);
			CallLogViewHolder viewHolder = new CallLogViewHolder(convertView);
			return viewHolder;
		}

		public void setExpandedPosition(int position) {
			expandedPosition = position;
		}

		public void setItems(ArrayList<GroupItem> newItems) {
			this.items = newItems;
		}

        public void replaceItem(int position, GroupItem newItem) {
            // Positions outside the list are ignored, since a row captured before a reload may no
            // longer exist.
            if (position >= 0 && position < items.size()) {
                GroupItem oldItem = items.get(position);
                if (oldItem != null) {
                    // copy this item's call count
                    newItem.setCallCount(oldItem.getCallCount());
                }
                items.set(position, newItem);
            }
		}

	}

	/**
	 * View holder class for a group call entry
	 */
	private class CallLogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnCreateContextMenuListener, PopupMenu.OnMenuItemClickListener, View.OnTouchListener {
		private GroupItem call;
		public TextView groupText, receiverText, callTime, callDay, queueTime, callTimeDetail, diversionNumber;
		public TextView metadataText, noteText, separator;
		public ImageView availableIcon, forwardScheduleIcon, noteIcon;
		public RelativeLayout receiverLayout;
		public View callLayout, groupConnector, oldMetadata, callerConnector, receiverConnector;
		public View callIconLayout, noteLayout;
		/**
		 * Adapter position of the item currently bound, set in onBindViewHolder; it is -1 before
		 * the first bind.
		 */
		int boundPosition = -1;
		public ImageView pencilIcon;

		public CallLogViewHolder(View itemView) {
			super(itemView);
			// Stores the holder as the row's tag and makes the whole row clickable; row taps reach
			// the default branch of onClick.
			itemView.setTag(this);
			itemView.setOnClickListener(this);
			itemView.setOnCreateContextMenuListener(this);
			groupText = (TextView) itemView.findViewById(R.id.group_tv);
			receiverText = (TextView) itemView.findViewById(R.id.receiver_tv);
			groupConnector = itemView.findViewById(R.id.group_receiver_connector);
			callIconLayout = itemView.findViewById(R.id.call_icon_layout);
			callLayout = itemView.findViewById(R.id.call_layout);
			callTime = (TextView) itemView.findViewById(R.id.call_time);
			callDay = (TextView) itemView.findViewById(R.id.call_day);
			queueTime = (TextView) itemView.findViewById(R.id.queue_time_tv);
			callTimeDetail = (TextView) itemView.findViewById(R.id.call_time_tv);
			diversionNumber = (TextView) itemView.findViewById(R.id.diversion_number_tv);
			metadataText = (TextView) itemView.findViewById(R.id.metadata_tv);
			separator = (TextView) itemView.findViewById(R.id.colonSeparator);
			forwardScheduleIcon = (ImageView) itemView.findViewById(R.id.forward_schedule_image);
			oldMetadata = itemView.findViewById(R.id.old_metadata_tv);
			callerConnector = itemView.findViewById(R.id.caller_group_connector1);
			receiverConnector = itemView.findViewById(R.id.group_receiver_connector1);
			noteLayout = itemView.findViewById(R.id.note_layout);
			noteText = itemView.findViewById(R.id.note_detailed);
			pencilIcon = itemView.findViewById(R.id.pencil_icon);
			receiverLayout = itemView.findViewById(R.id.receiver_layout);
			availableIcon = itemView.findViewById(R.id.available_to_pick_icon);
			noteIcon = itemView.findViewById(R.id.note_icon);

			pencilIcon.setOnClickListener(this);
			noteText.setOnClickListener(this);
			receiverLayout.setOnClickListener(this);
			callLayout.setOnClickListener(this);
			callLayout.setOnTouchListener(this);
		}

		/**
		 * Shows the agent picker dialog for the given agents, preselecting the currently assigned agent.
		 */
		private void showAgentPicker(ArrayList<DistributionGroup.AgentDTO> agents) {
			AgentSelectDialog agentsDialog = new AgentSelectDialog();
			final Bundle args = new Bundle();
			// Nothing is shown when the agent list is null.
			if (agents != null) {
				HandledStatus hStatus = call.getHandledStatus();
				DistributionGroup.AgentDTO selectedAgent = null;
				if (hStatus != null && hStatus.getAgent() != null) {
					final String agentId = hStatus.getAgent().getId();
					// The current assignee, if found in the list, is passed as "selected_agent" so
					// the picker opens with it selected.
					selectedAgent = logManager.findAgentById(agentId, agents);
				}
				if (selectedAgent != null) {
					args.putParcelable("selected_agent", selectedAgent);
				}
				args.putParcelableArrayList("agent_arraylist", agents);
				agentsDialog.setArguments(args);
				// Request code 1000 routes the picker's result to this fragment's
				// onActivityResult.
				agentsDialog.setTargetFragment(GroupCallLogFragment.this, 1000);
				agentsDialog.show(requireActivity().getSupportFragmentManager(), "tag");
			}
		}

		private void updateReceiverRow() {
			// Holders are recycled, so every view is first reset to hidden with default colours
			// and background before the current call's state is applied.
			groupConnector.setVisibility(View.INVISIBLE);
			receiverText.setVisibility(View.INVISIBLE);
			receiverText.setTextColor(ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.white));
			availableIcon.setVisibility(View.INVISIBLE);
			receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
			receiverLayout.setVisibility(View.INVISIBLE);
			String name;
			if (call.getItemType() == GroupItem.ItemType.MISSED) {
				// Only missed calls can have a tappable receiver row, and only when the V2 call
				// log setting is on.
				receiverLayout.setClickable(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false));
				HandledStatus hStatus = call.getHandledStatus();
				AgentInfo assignedAgent = null;
				if (hStatus != null) {
					assignedAgent = hStatus.getAgent();
					if (assignedAgent != null) {
						// The display name is shown when present, and the phone number otherwise.
						name = (assignedAgent.getDisplayName() == null) ? assignedAgent.getPhoneNumber() : assignedAgent.getDisplayName();
					} else {
						name = "";
					}
					// HANDLED shows the name on a filled background, INPROGRESS shows it on a
					// hollow background in the theme's primary text colour, and UNHANDLED shows
					// the available-to-pick icon without a name.
					switch (hStatus.getState()) {
						case HANDLED:
							receiverText.setVisibility(View.VISIBLE);
							groupConnector.setVisibility(View.VISIBLE);
							availableIcon.setVisibility(View.INVISIBLE);
							receiverLayout.setVisibility(View.VISIBLE);
							receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
							receiverText.setText(name);
							break;
						case INPROGRESS:
							receiverText.setVisibility(View.VISIBLE);
							groupConnector.setVisibility(View.VISIBLE);
							availableIcon.setVisibility(View.INVISIBLE);
							receiverLayout.setVisibility(View.VISIBLE);
							receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
							receiverText.setTextColor(UiUtils.getThemeColor(GroupCallLogFragment.this.getContext(), android.R.attr.textColorPrimary));
							receiverText.setText(name);
							break;
						case UNHANDLED:
							receiverText.setVisibility(View.INVISIBLE);
							groupConnector.setVisibility(View.VISIBLE);
							availableIcon.setVisibility(View.VISIBLE);
							receiverLayout.setVisibility(View.VISIBLE);
							receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
							receiverLayout.setTag("");
							break;
						default:
							break;
					}
				}
			} else { // ANSWERED or FORWARDED
				// For answered and forwarded calls the receiver row is display-only. Forwarded
				// calls show the forward target; answered calls show the answering agent.
				receiverLayout.setClickable(false);
				AgentInfo agent = null;
				if (call.getItemType() == GroupItem.ItemType.FORWARDED) {
					agent = call.getForwardedTo();
				} else {
					agent = call.getAgent();
				}
				if (agent != null) {
					name = (agent.getDisplayName() == null) ? agent.getPhoneNumber() : agent.getDisplayName();
				} else {
					name = null;
				}
				// A missing or empty name hides the receiver row and its connector.
				if (TextUtils.isEmpty(name)) {
					groupConnector.setVisibility(View.INVISIBLE);
					receiverText.setVisibility(View.INVISIBLE);
					receiverLayout.setVisibility(View.INVISIBLE);
				} else {
					receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
					receiverLayout.setVisibility(View.VISIBLE);
					groupConnector.setVisibility(View.VISIBLE);
					receiverText.setVisibility(View.VISIBLE);
					receiverText.setText(name);
				}
			}
		}

		public void bindCall(GroupItem call) {
			this.call = call;
			// The group name is looked up by the call's group id in the repository.
			groupText.setText(logManager.getGroupName(call.getGroupId()));
			updateReceiverRow();
			boolean showForwardIcon = false;
			Drawable forwardIcon = null;
			// The note section starts hidden and is shown only for answered and missed calls, and
			// only when the V2 call log setting is on.
			noteLayout.setVisibility(View.GONE);
			switch (call.getItemType()) {
				case ANSWERED:
					callIconLayout.setBackgroundResource(R.drawable.circle_hollow_green);
					if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
						noteLayout.setVisibility(View.VISIBLE);
					}
					break;
				case FORWARDED:
					callIconLayout.setBackgroundResource(R.drawable.circle_hollow_yellow);
					// Only the NIGHTMODE and QUEUE_CLOSED forward reasons get an icon; any other
					// reason keeps the normal duration layout.
					if (call.getForwardReason() != null) {
						switch (call.getForwardReason()) {
							case NIGHTMODE:
								forwardIcon = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_fwdschedule);
								showForwardIcon = true;
								break;
							case QUEUE_CLOSED:
								forwardIcon = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_fwdclosed);
								showForwardIcon = true;
								break;
                            default:
                                break;
						}
					}
					break;
				case MISSED:
					if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
						noteLayout.setVisibility(View.VISIBLE);
					}
					callIconLayout.setBackgroundResource(R.drawable.circle_hollow_red);
					break;
				default:
					break;
			}
			// With a forward icon, the duration and connector views are GONE so the icon takes
			// their space. Otherwise they are only INVISIBLE and keep the row's layout.
			if (showForwardIcon) {
				oldMetadata.setVisibility(View.GONE);
				callerConnector.setVisibility(View.GONE);
				receiverConnector.setVisibility(View.GONE);
				callTimeDetail.setVisibility(View.GONE);
				queueTime.setVisibility(View.GONE);
				forwardScheduleIcon.setVisibility(View.VISIBLE);
				forwardScheduleIcon.setImageDrawable(forwardIcon);
			} else {
				oldMetadata.setVisibility(View.INVISIBLE);
				callerConnector.setVisibility(View.INVISIBLE);
				receiverConnector.setVisibility(View.INVISIBLE);
				callTimeDetail.setVisibility(View.VISIBLE);
				queueTime.setVisibility(View.VISIBLE);
				forwardScheduleIcon.setVisibility(View.GONE);
			}

			// date section
			Calendar cal = Calendar.getInstance();
			// The calendar is cleared and then set from the ISO UTC start time.
			cal.clear();
			cal.setTime(AppUtils.parseIsoUtc(call.getStartTime()));
			callTime.setText(AppUtils.formatTime(cal.getTime(), GroupCallLogFragment.this.requireContext()));
			// The day label is shown only for calls that did not start today.
			boolean today = DateUtils.isToday(cal.getTimeInMillis());
			if (today) {
				callDay.setVisibility(View.GONE);
			} else {
				callDay.setVisibility(View.VISIBLE);
				callDay.setText(AppUtils.formatRelativeDate(call.getStartTime(), true, false));
			}

			if (!showForwardIcon) { // queue time and call time section
				// Zero durations are hidden but still take up space, which keeps the columns
				// aligned.
				if (call.getQueueDuration() == 0) {
					queueTime.setVisibility(View.INVISIBLE);
				} else {
					queueTime.setVisibility(View.VISIBLE);
					String preformatted = AppUtils.formatDuration(call.getQueueDuration());
					queueTime.setText(preformatted);
				}
				if (call.getCallDuration() == 0) {
					callTimeDetail.setVisibility(View.INVISIBLE);
				} else {
					callTimeDetail.setVisibility(View.VISIBLE);
					String preformatted = AppUtils.formatDuration(call.getCallDuration());
					callTimeDetail.setText(preformatted);
				}
			}

			// The separator remains only when both the diversion number and the metadata are
			// non-empty; each empty value hides it.
			separator.setVisibility(View.VISIBLE);
			String diversion = call.getDiversionNumber();
			if (!TextUtils.isEmpty(diversion)) {
				diversionNumber.setVisibility(View.VISIBLE);
				diversionNumber.setText(diversion);
			} else {
				diversionNumber.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}
			String metatdata = call.getCallMetaData();
			if (!TextUtils.isEmpty(metatdata)) {
				metadataText.setVisibility(View.VISIBLE);
				metadataText.setText(metatdata);
			} else {
				metadataText.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}

			if (noteLayout.getVisibility() == View.VISIBLE) {
				boolean hasNote = false;
				// Edit rights: answered calls can always be edited, while missed calls can be
				// edited by group managers, by the assignee, or by anyone while the call is
				// unhandled.
				boolean isAdmin = logManager.canChangeAssignee(call.getGroupId());
				boolean assignedToMe = logManager.isAssignedToMe(call);
				String note = "";
				HandledStatus myHStatus = call.getHandledStatus();
				boolean unhandled = false;
				if (myHStatus != null) {
					if (!TextUtils.isEmpty(call.getHandledStatus().getNote())) {
						note = call.getHandledStatus().getNote();
					}
					unhandled = call.getHandledStatus().getState() == GroupItem.HandledState.UNHANDLED;
				}
				if (call.getItemType() == GroupItem.ItemType.ANSWERED) {
					pencilIcon.setVisibility(View.VISIBLE);
					hasNote = true;
				} else if (isAdmin || assignedToMe || unhandled) {
					pencilIcon.setVisibility(View.VISIBLE);
					hasNote = true;
				} else {
					pencilIcon.setVisibility(View.INVISIBLE);
				}
				noteText.setText(note);
				// An empty note can be tapped to add one if the user may edit, and its icon is
				// dimmed to 0.7. An existing note keeps the icon opaque and the note text is not
				// clickable.
				if (TextUtils.isEmpty(note)) {
					noteText.setClickable(hasNote);
					noteIcon.setAlpha(0.7f);
				} else {
					noteText.setClickable(false);
					noteIcon.setAlpha(1f);
				}
			}
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// The pencil icon and the note text both store this row as the context position
				// before the dialog opens, because the dialog reads that position when it sends
				// the note.
				case R.id.pencil_icon: // fall through
				case R.id.note_detailed:
					adapter.contextPosition = boundPosition;
					showNoteDialog(call);
					break;
				case R.id.receiver_layout:
					// Receiver taps do nothing unless the V2 call log setting is on, and the menu
					// is offered only for missed calls.
					if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
						adapter.contextPosition = boundPosition;
						boolean showMenu = false;
						final boolean assignedToMe = logManager.isAssignedToMe(call);
						if (call.getItemType() == GroupItem.ItemType.MISSED) {
							HandledStatus hStatus = call.getHandledStatus();
							if (hStatus != null) {
								// Who may open the menu: anyone for an unhandled call; for handled
								// or in-progress calls, only group managers or the current
								// assignee.
								switch (hStatus.getState()) {
									case UNHANDLED:
										showMenu = true;
										break;
									case HANDLED:
										if (logManager.canChangeAssignee(call.getGroupId()) || assignedToMe) {
											showMenu = true;
										}
										break;
									case INPROGRESS:
										if (logManager.isAssignedToMe(call) || logManager.canChangeAssignee(call.getGroupId())) {
											showMenu = true;
										}
										break;
                                    default:
                                        break;
								}
							}
							if (showMenu) {
								PopupMenu popup = new PopupMenu(GroupCallLogFragment.this.requireContext(), view);
								final int groupId = call.getGroupId();
								// Menu ids 104 to 108 are handled in onMenuItemClick. inGroup
								// allows the user to act for themselves, and canManage allows
								// acting for others.
								final boolean inGroup = logManager.canAssignToMe(groupId);
								final boolean canManage = logManager.canChangeAssignee(groupId);
								switch (hStatus.getState()) {
									case UNHANDLED:
										if (inGroup) {
											MenuItem assignToMe = popup.getMenu().add(0, 104, 0, R.string.assign_to_me);
										}
										if (canManage) {
											MenuItem changeAssignee = popup.getMenu().add(0, 107, 0, R.string.change_assignee);
										}
										break;
									case INPROGRESS:
										MenuItem unassignBtn = null;
										MenuItem handledBtn = null;
										// A user who is both assignee and manager gets the
										// unassign and handled entries only once, thanks to the
										// null checks below.
										if (inGroup && assignedToMe) {
											unassignBtn = popup.getMenu().add(0, 105, 0, R.string.unassign);
											handledBtn = popup.getMenu().add(0, 108, 0, R.string.handled);
										}
										if (canManage) {
											if (unassignBtn == null) {
												unassignBtn = popup.getMenu().add(0, 105, 0, R.string.unassign);
											}
											if (handledBtn == null) {
												handledBtn = popup.getMenu().add(0, 108, 0, R.string.handled);
											}
											MenuItem changeAssignee = popup.getMenu().add(0, 107, 0, R.string.change_assignee);
										}
										break;
									case HANDLED:
										if (canManage || (inGroup && assignedToMe)) {
											MenuItem unassignBtn1 = popup.getMenu().add(0, 105, 0, R.string.unassign);
										}
										break;
									default:
										break;
								}
								// Cancel (id 106) is added to every menu, so the popup is never
								// empty.
								MenuItem closeMenu = popup.getMenu().add(0, 106, 0, R.string.button_cancel);
								popup.setOnMenuItemClickListener(this);
								UiUtils.setMenuTextColor(GroupCallLogFragment.this.getContext(), popup.getMenu());
								popup.show();
							}
						}
					}
					break;
				case R.id.call_layout:
					if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false)) {
						// With the V2 setting on and canCall true, the call is claimed as
						// INPROGRESS under the user's own id before dialling; the call is started
						// either way.
						if (logManager.canCall(call)) {
							updateCallEntry(null, GroupItem.HandledState.INPROGRESS.name(), logManager.getUserId(), call.getItemId(), false, true, false, boundPosition);
						}
					}
					logManager.startCall((AppCompatActivity) GroupCallLogFragment.this.getActivity(), call.getCallerNumber());
					break;
				default:
				    // Other row taps toggle the note between one line and all lines. For example,
				    // if row 3 is expanded and row 5 is tapped, row 3 is re-bound collapsed and
				    // row 5 becomes expanded; tapping row 5 again resets the expanded row to -1.
				    if (noteLayout.getVisibility() == View.VISIBLE) {
                        noteText.setMaxLines(noteText.getMaxLines() == 1 ? Integer.MAX_VALUE : 1);
                        if (boundPosition == adapter.expandedPosition) {
                            adapter.setExpandedPosition(-1);
                        } else {
                            adapter.notifyItemChanged(adapter.expandedPosition);
                            adapter.setExpandedPosition(boundPosition);
                        }
                        adapter.notifyItemChanged(boundPosition);
                    }
					break;
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			final HandledStatus hStatus = call.getHandledStatus();
			// Menu actions take effect only while the V2 call log setting is on.
			final boolean advancedCallsLog = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroupsCallLogV2, false);
			if (advancedCallsLog) {
				switch (item.getItemId()) {
					case 104:
						// Assign to me: sets INPROGRESS with the user's own id, without placing an
						// agent in the URL.
						updateCallEntry(null, GroupItem.HandledState.INPROGRESS.name(), logManager.getUserId(), call.getItemId(), false, true, false, boundPosition);
						break;
					case 105:
						// Unassign: moves the call back to UNHANDLED.
						updateCallEntry(null, GroupItem.HandledState.UNHANDLED.name(), logManager.getUserId(), call.getItemId(), false, true, false, boundPosition);
						break;
					case 106:
						break;
					case 107:
						final int groupId = call.getGroupId();
						// Agents are looked up first in the cache, then in the repository, and
						// finally fetched from the server. Repository and server results are
						// cached for later use.
						if (agentsMap.containsKey(groupId)) {
							ArrayList<DistributionGroup.AgentDTO> agents = (ArrayList<DistributionGroup.AgentDTO>)agentsMap.get(groupId);
							showAgentPicker(agents);
						} else {
							ArrayList<DistributionGroup.AgentDTO> agents = logManager.getAgentsForGroup(call.getGroupId());
							if (agents != null && agents.size() > 0) {
								agentsMap.put(groupId, agents);
								showAgentPicker(agents);
							} else {
								String domain = "";
								// The passed-in group domain is used only for the preselected
								// group; for other groups the group's name from the repository is
								// sent as the domain.
								if (!TextUtils.isEmpty(GroupCallLogFragment.this.groupDomain) && GroupCallLogFragment.this.preSelectedGroupId == groupId) {
									domain = GroupCallLogFragment.this.groupDomain;
								} else {
                                    DistributionGroup group = logManager.findGroup(groupId);
                                    domain = (group != null) ? group.getName() : "";
                                }
								if (GroupCallLogFragment.this.getActivity() != null) {
									((MainFragmentActivity)GroupCallLogFragment.this.getActivity()).setProgressVisible(true);
								}
								// The fetch is asynchronous; the picker opens from the success
								// callback, and progress is hidden on success and on failure.
								DistributionGroupManager.getInstance().fetchGroup("" + groupId, domain, Boolean.FALSE, new DistributionGroupManager.FetchCallback() {
									@Override
									public void onSuccess(DistributionGroup group) {
										ArrayList<DistributionGroup.AgentDTO> agents = (ArrayList<DistributionGroup.AgentDTO>) group.getAgents();
										agentsMap.put(groupId, agents);
										showAgentPicker(agents);
										if (GroupCallLogFragment.this.getActivity() != null) {
											((MainFragmentActivity)GroupCallLogFragment.this.getActivity()).setProgressVisible(false);
										}
									}

									@Override
									public void onFailure() {
										EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_fetch_agents, Toast.LENGTH_SHORT);
										if (GroupCallLogFragment.this.getActivity() != null) {
											((MainFragmentActivity)GroupCallLogFragment.this.getActivity()).setProgressVisible(false);
										}
									}
								});
							}
						}
						break;
					case 108:
						// Handled: marks the call under the user's own id if they hold it;
						// otherwise it is marked under the current assignee's id with the domain
						// removed.
						if (logManager.isAssignedToMe(call)) {
							updateCallEntry(null, GroupItem.HandledState.HANDLED.name(), logManager.getUserId(), call.getItemId(), false, true, false, boundPosition);
						} else if (hStatus != null) {
							final String agentId = hStatus.getAgent().getId();
							// Strip the domain part from the handler agentId
							String strippedId = agentId;
							int pos = agentId.indexOf("@");
							if (pos > -1) {
								strippedId = agentId.substring(0, pos);
							}
							updateCallEntry(null, GroupItem.HandledState.HANDLED.name(), strippedId, call.getItemId(), false, true, true, boundPosition);
						}
						break;
                    default:
                        break;
				}
			}
			// Returning false leaves the menu item click unconsumed.
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.call_layout) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The call area is dimmed to half opacity while pressed and restored on
						// release or cancel.
						v.setAlpha(0.5f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha(1f);
						break;
					default:
						break;
				}
			}
			// Returning false leaves the touch unconsumed so the click listener still receives the
			// tap.
			return false;
		}
	}
}
