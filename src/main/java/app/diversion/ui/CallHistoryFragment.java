/*
 * Shows the call history in a RecyclerView under three filters (all, missed, and inbox or
 * voicemail), and supports deleting, calling, messaging and transferring from its rows. Focusing a
 * filter button sets filterType, passes it to CallHistoryViewModel, resets playback and asks
 * CallLogRepository to load that filter's items. Lists arrive through the view model's observer
 * and reach the adapter in applyItems, which diffs them against the previous snapshot. onCreate
 * fixes voicemailMode, and onCreateView builds the view once and reuses it later. onResume creates
 * the AudioPlayerManager and registers the observer, and onPause releases both, so callController
 * is non-null only while the fragment is resumed.
 */
package app.diversion.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.calllog.CallLogItem;
import app.calllog.HistoryAdapter;
import app.chat.settings.BelrazoHelper;
import app.event.ui.CallHistoryViewModel;
import app.history.sync.CallLogRepository;
import app.permission.BluetoothPermissionHelper;
import app.voip.ui.AudioRouteMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.AudioPlayerManager;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import logging.Logger2;
import ui.diff.CommunicationHistoryDiffCallback;

import java.util.ArrayList;

/**
 * Implements OnRefreshListener for pull-to-refresh and StateCallback, whose onSaveState and
 * onRestoreState hooks here only create the permission helper if needed and run its check.
 */
public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, StateCallback {

    /**
     * Set by the scroll listener when the list stops at its bottom. applyItems reads it to pick
     * which position to restore and resets it, so it affects only the next non-empty update.
     */
    private boolean scrolledToEnd;

    /**
     * Plain mutable holder with public fields. defaultName starts as "Unknown" and selected as
     * false, and every other field is null until assigned.
     */
    public static class CallLogRecord {
        public String defaultName = "Unknown";
        public String callerName;
        public String extension;
        public String fromNumber;
        public String toNumber;
        public String phoneNumber;
        public boolean selected = false;

        public String duration;
        public String dateTime;
    }

    /**
     * Confirmation dialog for bulk deletion. Its arguments "filter", "itemTypes" and
     * "isVoicemailMode" are built by onOptionsItemSelected, and getArguments() is dereferenced
     * without a null check, so it must be shown with arguments.
     */
    public static class DeleteDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The title follows the filter: 20 gives the missed-calls text and 21 gives messages
            // or inbox, depending on the flag. Any other value, such as 19, keeps delete_all. The
            // flag is read only for filter 21, so filter 20 with the flag set still gets the
            // log-item confirmation text.
            String message = getResources().getString(R.string.delete_all);
            boolean isVoicemailMode = false;
            if (getArguments().getInt("filter") == 20) {
                message = getResources().getString(R.string.delete_missed_calls);
            } else if (getArguments().getInt("filter") == 21) {
                isVoicemailMode = getArguments().getBoolean("isVoicemailMode", false);
                message = isVoicemailMode ? getResources().getString(R.string.delete_messages) : getResources().getString(R.string.delete_inbox);
            }

            builder.setTitle(message);
            if(isVoicemailMode) {
                builder.setMessage(getResources().getString(R.string.messages_will_be_permanently_deleted_confirmation));
            } else {
                builder.setMessage(getResources().getString(R.string.delete_log_items_confirmation));
            }
            // On confirm, the "itemTypes" array is passed unchanged to the repository, which
            // deletes every item of those types. The AlertDialog closes itself after a button
            // click.
            builder.setPositiveButton(R.string.delete_ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CallLogRepository.deleteItemsOfTypes(getActivity(), getArguments().getStringArray("itemTypes"));
                                }
                            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    //dismiss the dialog
                    dialog.dismiss();
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    private Button voicemailButton;
    private Button missedButton;
    private Button allButton;
    private TextView headerText;
    private HistoryAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onResume and released and nulled in onPause, which is why the filter listeners
     * and onRefresh check it for null.
     */
    private AudioPlayerManager callController;
    /**
     * Created lazily by onSaveState or onRestoreState, whichever runs first while the activity is
     * attached.
     */
    private BluetoothPermissionHelper resultLauncher;
    /**
     * Request code given to AddLocalContactFragment as its target code. onActivityResult handles
     * it in its non-2000 branch.
     */
    final int requestCode = 1000;

    /**
     * Active filter: setFilter maps "all" to 19, "missed" to 20 and "inbox" to 21. It drives the
     * loading queries, the delete types, the menu label and which button gets focus.
     */
    private int filterType = 19;
    /**
     * Set when a filter button gains focus and sent to the delete dialog as "label". It stays
     * empty until a button has gained focus.
     */
    private String filterLabel = "";

    private RecyclerView recyclerView = null;

    private LinearLayoutManager layoutManager = null;

    private CallHistoryListener listener;

    private CallHistoryViewModel viewModel;

    private View rootView;
    /**
     * Visible exactly when the last applied list was empty. It also gates the delete menu item and
     * the touch handling.
     */
    private View emptyView = null;
    /**
     * Stays 0 until setupTouchHandling reads the visible width, and 0 turns off the right-edge
     * check there.
     */
    private int screenWidth = 0;


    /**
     * Implemented by the host activity. onAttach stores it only when the context implements it, so
     * it stays null otherwise.
     */
    public interface CallHistoryListener {
        void onItemCall(CallLogItem callItem);

        void onVoicemailReceived(Bundle callItem);

        void onItemMessage(CallLogItem callItem);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public CallHistoryFragment() {
        super();
    }

    /**
     * Loads more items when a scroll settles at the bottom. canScrollVertically(1) is false once
     * no more content lies below, and requiring SCROLL_STATE_IDLE fires it once per settled scroll
     * rather than on every frame.
     */
    private void addScrollEndListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger2.debug("ComHistListFragment", "***END**** Called");
                    if (getActivity() != null) {
                        ((MainFragmentActivity) getActivity()).setProgressVisible(true);
                    }
                    scrolledToEnd = true;
                    loadFilteredItems();
                }
            }

        });
    }

    /**
     * Asks the view model to refetch with this fragment's arguments and shows the progress
     * indicator. applyItems hides the indicator again when a list arrives.
     */
    private void fetchItems() {
        viewModel.fetchHistory(getArguments());
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(true);
        }
    }

    /**
     * Callback for the observer registered when a retained view is reused in onCreateView. It
     * behaves exactly like onItemsUpdated.
     */
    private void onItemsLoaded(ArrayList<CallLogItem> items) {
        applyItems(items);
    }

    /**
     * Callback for the observer registered on first view creation.
     */
    private void onItemsUpdated(ArrayList<CallLogItem> items) {
        applyItems(items);
    }

    /**
     * The same list instance handed to the adapter. It holds the last applied snapshot, which
     * applyItems diffs each new list against.
     */
    private final ArrayList<CallLogItem> items = new ArrayList<>();

    /**
     * For each filter, it first asks the repository for the ids of items already held for that
     * filter's types. If there are any, it loads by those ids, otherwise it does an initial load,
     * passing a count of 30 where the call takes one. Nothing is applied here; the visible list
     * changes only in applyItems, through the view model observers.
     */
    private void loadFilteredItems() {
        Logger2.debug("ComHistListFragment", "loadInitialItems()");
        try {
            String ids = null;
            // The all filter covers incoming and outgoing calls. Its fallback, loadInitialItems,
            // takes no type arguments.
            if (filterType == 19) {
                ids = CallLogRepository.getItemIds(getActivity(),
                        CommunicationHistoryProvider.CallType.INCOMING_CALL.name(),
                        CommunicationHistoryProvider.CallType.OUTGOING_CALL.name());
                if (!TextUtils.isEmpty(ids)) {
                    CallLogRepository.loadItemsByIds(getActivity(), ids, 30);
                } else {
                    CallLogRepository.loadInitialItems(getActivity());
                }
            } else if (filterType == 20) {
                ids = CallLogRepository.getItemIds(getActivity(), CommunicationHistoryProvider.CallType.MISSED_CALL.name());
                if (!TextUtils.isEmpty(ids)) {
                    CallLogRepository.loadItemsByIdsOfTypes(getActivity(), ids, 30, CommunicationHistoryProvider.CallType.MISSED_CALL.name());
                } else {
                    CallLogRepository.loadItemsOfType(getActivity(), CommunicationHistoryProvider.CallType.MISSED_CALL.name(), 30);
                }
            } else if (filterType == 21) {
                // The inbox filter narrows to VOICEMAIL in voicemail mode, and otherwise covers
                // both RECORDING and VOICEMAIL.
                if (voicemailMode) {
                    ids = CallLogRepository.getItemIds(getActivity(), CommunicationHistoryProvider.CallType.VOICEMAIL.name());
                    if (!TextUtils.isEmpty(ids)) {
                        CallLogRepository.loadItemsByIdsOfTypes(getActivity(), ids, 30, CommunicationHistoryProvider.CallType.VOICEMAIL.name());
                    } else {
                        CallLogRepository.loadItemsOfTypes(getActivity(), 30,
                                CommunicationHistoryProvider.CallType.VOICEMAIL.name());
                    }
                } else {
                    ids = CallLogRepository.getItemIds(getActivity(), CommunicationHistoryProvider.CallType.RECORDING.name(), CommunicationHistoryProvider.CallType.VOICEMAIL.name());
                    if (!TextUtils.isEmpty(ids)) {
                        CallLogRepository.loadItemsByIdsOfTypes(getActivity(), ids, 30,
                                CommunicationHistoryProvider.CallType.RECORDING.name(), CommunicationHistoryProvider.CallType.VOICEMAIL.name());
                    } else {

                        CallLogRepository.loadItemsOfTypes(getActivity(), 30,
                                CommunicationHistoryProvider.CallType.RECORDING.name(), CommunicationHistoryProvider.CallType.VOICEMAIL.name());
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger2.error("ComHistList", "view gone");
        }
    }

    /**
     * Requesting focus fires the button's focus listener, and that listener is what switches the
     * filter and loads data. If the button already has focus, Android reports no change and
     * nothing reloads. Values other than 20 and 21, including 19, focus the all button.
     */
    private void focusFilterButton() {
        switch (filterType) {
            case 20 -> {
                if (missedButton != null) {
                    missedButton.requestFocus();
                }
            }
            case 21 -> {
                if (voicemailButton != null) {
                    voicemailButton.requestFocus();
                }
            }
            default -> {
                if (allButton != null) {
                    allButton.requestFocus();
                }
            }
        }
    }

    /**
     * Set once in onCreate from the "voicemail" argument. It hides the filter bar, forces filter
     * 21, narrows the loaded and deleted types and makes rows selectable.
     */
    private boolean voicemailMode = false;

    /**
     * Positions are read before the diff is dispatched, and the snapshot is replaced only after
     * calculateDiff, because the diff needs the old list. For example, with first visible 12 and
     * scrolledToEnd false, it scrolls back to 12. After a bottom load with last visible 29, it
     * scrolls to 29. While not visible, the snapshot is left alone, but the progress indicator,
     * the empty view and the menu are still updated.
     */
    private void applyItems(ArrayList<CallLogItem> items) {
        if (isVisible()) {
            int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

            DiffUtil.Callback diffCallback = new CommunicationHistoryDiffCallback(this.items, items);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
            result.dispatchUpdatesTo(adapter);

            // An empty result skips the scroll restore and leaves scrolledToEnd set until a
            // non-empty list arrives.
            if (items.size() > 0) {
                // Preserve scroll offset
                if (!scrolledToEnd) {
                    recyclerView.scrollToPosition(firstVisiblePos);
                } else if (lastVisibleItemPos > 0) {
                    recyclerView.scrollToPosition(lastVisibleItemPos);
                }
                scrolledToEnd = false;
            }
            this.items.clear();
            this.items.addAll(items);
        }
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(false);
        }
        // Uses the incoming list's size, so the empty view is correct even when the snapshot was
        // not updated.
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Rebuilds the options menu so onCreateOptionsMenu can show or hide the delete item to
        // match the empty view just set.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Left swipes only, with no drag directions. Swiping either selects or removes a row, and a
     * red background with a trash icon is drawn behind the moving row.
     */
    private void setupSwipeActions() {
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback
                (0, ItemTouchHelper.LEFT) {
            // Built lazily on the first draw, since the drawables need an attached activity.
            Drawable background;
            Drawable icon;
            int iconMargin;
            boolean initialized;

            // The trash icon is tinted white with SRC_ATOP over a red background, and the icon
            // sits 30 pixels in from the right edge.
            private void initDrawables() {
                if (getActivity() != null) {
                    icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_navbar_trash);
                    if (icon != null) {
                        icon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP));
                    }
                    background = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.text_color_red));
                }
                iconMargin = 30;
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Handle item move if needed (optional)
                return false; // Return true if you handle moving items
            }

            // Selected rows in edit mode return 0 directions, so they cannot be swiped. Every
            // other row keeps the LEFT direction from the constructor.
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAbsoluteAdapterPosition();
                // Selected items in edit mode get no movement directions
                if (adapter.isEditable() && adapter.isSelected(position)) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAbsoluteAdapterPosition();
                boolean selectable = adapter.isEditable();

                if (selectable) {
                    // Trigger selection instead of deletion when multi-select is active
                    adapter.selectItem(position);
                } else {
                    // Delete the item if multi-select is off
                    adapter.removeItem(position);
                }

            }

            // dX is negative during a left swipe, so the background spans from right + dX to the
            // right edge. For example, with right 1080 and dX -200, it covers 880 to 1080. The
            // icon is right-aligned and vertically centred: with a 160-pixel row and a 48-pixel
            // icon, left = 1080 - 30 - 48 = 1002 and top = row top + 56.
            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                int position = viewHolder.getAbsoluteAdapterPosition();
                // A holder can lack an adapter position, for example while its removal animates.
                // Drawing is skipped then.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                if (!initialized)
                    initDrawables();

                background.setBounds(itemView.getRight() + (int) (dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                if (dX != 0) {
                    // Calculate position for the trash icon
                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = icon.getIntrinsicWidth();
                    int intrinsicHeight = icon.getIntrinsicHeight();
                    int iconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                    int iconRight = itemView.getRight() - iconMargin;
                    int iconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int iconBottom = iconTop + intrinsicHeight;
                    icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

                    icon.draw(c);
                }

                // super translates the row by dX after the background is painted, so the row
                // slides over the red area.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        // Runs for each touch before the list handles it. Touching a row that is not selected
        // clears the whole selection, while touching a selected row keeps it so it can still be
        // swiped. It returns false, so it never takes the gesture over.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = rv.getChildAdapterPosition(child);
                    // Allow swipe if the item is selected
                    if (!adapter.isSelected(position)) {
                        // Clear selection
                        adapter.clearSelection();
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

    }

    /**
     * During a drag over a row in a non-empty list, moves beyond 90% of the visible width let the
     * parent intercept and are consumed here. Moves elsewhere forbid parent interception so the
     * list keeps the gesture. With a 1080-pixel width, the threshold is 972 pixels.
     */
    private void setupTouchHandling() {
        if (getActivity() != null) {
            screenWidth = AppUtils.getVisibleWidth(getActivity());
        }
        recyclerView.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Only runs when the empty view is hidden, so an empty list never blocks
                        // the parent.
                        if (emptyView.getVisibility() == View.INVISIBLE || emptyView.getVisibility() == View.GONE) {
                            // get the item view the event is over
                            View child = ((RecyclerView) view).findChildViewUnder(event.getX(), event.getY());
                            if (child != null) {
                                // check if the event action is a move/drag
                                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                    if (screenWidth > 0 && event.getRawX() > (screenWidth * .90)) {
                                        view.getParent().requestDisallowInterceptTouchEvent(false);
                                        return true;
                                    }
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    return false;
                                }
                            }
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (getActivity() != null && resultLauncher == null) {
            resultLauncher = new BluetoothPermissionHelper(getActivity().getActivityResultRegistry(), (AppCompatActivity) getActivity(), "call_log_items", 1);
        }
        if (resultLauncher != null) resultLauncher.checkPermission();
    }

    /**
     * Outside voicemail mode it passes a null type to getUnseenItems; in voicemail mode it passes
     * VOICEMAIL. It uses the application instance rather than the activity, so it does not depend
     * on the fragment still being attached.
     */
    public void markItemsSeen() {
        if (!voicemailMode) {
            CallLogRepository.markSeen(EvrizoApplication.getInstance(), CallLogRepository.getUnseenItems(EvrizoApplication.getInstance(), null));
        } else {
            CallLogRepository.markSeen(EvrizoApplication.getInstance(), CallLogRepository.getUnseenItems(EvrizoApplication.getInstance(), CommunicationHistoryProvider.CallType.VOICEMAIL.name()));
        }
    }

    /**
     * Unrecognised strings leave filterType unchanged. When resumed, focusing the matching button
     * performs the load; otherwise onResume calls focusFilterButton later.
     */
    public void setFilter(String filter) {
        if ("all".equals(filter))
            filterType = 19;
        else if ("missed".equals(filter))
            filterType = 20;
        else if ("inbox".equals(filter))
            filterType = 21;

        if (viewModel != null)
            viewModel.setUriType(filterType);

        if (this.isResumed()) {
            focusFilterButton();
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        if (getActivity() != null && resultLauncher == null) {
            resultLauncher = new BluetoothPermissionHelper(getActivity().getActivityResultRegistry(), (AppCompatActivity) getActivity(), "call_log_items", 1);
        }
        if (resultLauncher != null) {
            resultLauncher.checkPermission();
        }
    }

    /**
     * Code 2000 reloads recording and voicemail items with a count of 30, whatever the current
     * filter. Every other code, including 1000 from the add-contact dialog, refetches and redraws
     * the whole list on the UI thread.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == 2000) {
            CallLogRepository.loadItemsOfTypes(getActivity(), 30,
                    CommunicationHistoryProvider.CallType.RECORDING.name(), CommunicationHistoryProvider.CallType.VOICEMAIL.name());
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchItems();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallHistoryListener) {
            listener = (CallHistoryListener) context;
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull android.view.MenuItem item) {
        final CallLogItem entry = CallLogItem.Companion.fromBundle(item.getIntent().getExtras());
        switch (item.getItemId()) {
            case 101: {
                CallsManager.getInstance().placeCall(entry.getNumber(), this.getActivity(), entry.getContactId(), null);
                return true;
            }
            case 102: {
                // The chat opens only when all three hold: the entry is collaboration-enabled, the
                // FeatureCollaboration setting is on (default false) and the helper reports a
                // link. Otherwise the listener's onItemCall runs.
                boolean linked = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).isLinked();
                if (entry.isCollaborationEnabled() &&
                        AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false) &&
                        linked) {
                    BelrazoHelper.getInstance(EvrizoApplication.getInstance()).openChatWithUser(entry.getContactId(), (MainFragmentActivity) getActivity(), null);
                } else {
                    listener.onItemCall(entry);
                }
                return true;
            }
            case 104: {
                listener.onItemMessage(entry);
                return true;
            }
            case 105: {
                // Captured as finals so the dialog's click listener can use them after this method
                // returns.
                final String smallId = entry.getId();
                final String largeId = entry.getCallItemId();
                int messageId = R.string.delete_log_item_dialog_text;
                int titleId = R.string.delete_log_item_dialog_title;
                if(voicemailMode) {
                    messageId = R.string.message_will_be_permanently_deleted_confirmation;
                    titleId = R.string.delete_message;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(messageId).setTitle(titleId);
                builder.setPositiveButton(R.string.delete_ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removing a row above the row selected for playback
                                        // shifts that row up by one, so the selection is
                                        // decremented. For example, selected 5 and deleted 2 gives
                                        // 4. Deleting at or below the selection leaves it
                                        // unchanged, as does a missing "position" extra or -1.
                                        if (item.getIntent() != null && item.getIntent().hasExtra("position")) {
                                            int position = item.getIntent().getIntExtra("position", -1);
                                            if(position > -1) {
                                                if (callController.getSelectedPosition() > position) {
                                                    int playPos = callController.getSelectedPosition();
                                                    callController.setSelectedPosition(playPos - 1);
                                                }
                                            }
                                        }
                                        // A null, empty or "0" call item id means the row is
                                        // deleted by its own id only. Otherwise both ids are
                                        // passed.
                                        if (!TextUtils.isEmpty(largeId) && !"0".equals(largeId)) {
                                            CallLogRepository.deleteItemWithCallId(getActivity(), smallId, largeId);
                                        } else {
                                            CallLogRepository.deleteItem(getActivity(), smallId);
                                        }
                                    }
                                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
                return true;
            }
            // Registers this fragment as the target with request code 1000. The dialog is shown
            // through a transaction from the parent fragment manager with its own tag.
            case 106: {
                AddLocalContactFragment fragment = new AddLocalContactFragment();
                fragment.setArguments(item.getIntent().getExtras());
                fragment.setTargetFragment(this, requestCode);

                FragmentManager ft = getParentFragmentManager();
                FragmentTransaction fragTransaction = ft.beginTransaction();
                fragment.show(fragTransaction, "addeditprivatecontactfragment");
                return true;
            }
            // An ACTION_CALL intent starts a transfer to the preferred number. A toast appears
            // only for a blind transfer over HTTP, and failures become an error keyed
            // "transferfailed". A "blindTransfer" action opens the VoIP blind-transfer dialog
            // instead. Both paths report the item as handled.
            case R.id.call_contact_item_contact_phone_transfer: {
                if (item.getIntent() != null &&
                        TextUtils.equals(item.getIntent().getAction(), Intent.ACTION_CALL)) {
                    AppCompatActivity context = (AppCompatActivity) getActivity();
                    CallTransferManager.startTransfer(context, item.getIntent().getStringExtra("prefNumber"), entry.getName(), new CallTransferManager.TransferCallback() {
                                @Override
                                public void onTransferStarted(CallTransferManager.TransferMethod method, AppSettings.TransferType transferType, String message) {
                                    if ((transferType == AppSettings.TransferType.BLIND_TRANSFER) &&
                                            (method == CallTransferManager.TransferMethod.HTTP)) {
                                        EvrizoAlertsManager.getInstance().toastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onTransferFailed(CallTransferManager.TransferMethod method, int reasonCode, String message) {
                                    EvrizoAlertsManager.getInstance().addError("transferfailed", message, true);
                                }
                            }
                    );
                } else if (item.getIntent() != null && item.getIntent().getAction().equals("blindTransfer")) {
                    String number = item.getIntent().getStringExtra("prefNumber");
                    String name = item.getIntent().getStringExtra("name");
                    CallTransferManager.showVoipBlindTransferDialog(getContext(), number, name);
                }
                return true;
            }
            default:
                break;
        }
        // Unhandled ids fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        voicemailMode = getArguments() != null && getArguments().getBoolean("voicemail", false);
        if (voicemailMode) {
            filterType = 21;
        } else {
            filterType = 19;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.contact_history_menu, menu);
        MenuItem deleteItem = menu.findItem(com.belrazo.sdk.R.id.delete);
        if (emptyView.getVisibility() == View.VISIBLE) {
            deleteItem.setVisible(false);
        } else {
            deleteItem.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            // If the rootView still has a parent, end its pending view transition there
            if (rootView.getParent() != null) {
                ((ViewGroup) (rootView.getParent())).endViewTransition(rootView);
            }
            if (viewModel != null) {
                items.clear();
                adapter.clearParams();
                viewModel.getHistory(getArguments()).observe(getViewLifecycleOwner(), this::onItemsLoaded);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.contact_history, container, false);
        // Scoped to this fragment, so the same view model survives across view recreation.
        viewModel = new ViewModelProvider(this).get(CallHistoryViewModel.class);
        viewModel.setExtras(getArguments());
        viewModel.setFilterEnabled(voicemailMode);
        viewModel.setUriType(filterType);

        recyclerView = rootView.findViewById(R.id.call_log_recyclerview);

        View filters = rootView.findViewById(R.id.calllog_filters);
        emptyView = rootView.findViewById(R.id.empty);
        headerText = rootView.findViewById(R.id.HeaderText);

        AudioRouteMenu audioRouteMenu = new AudioRouteMenu(getContext());
        // The adapter shares items and gets the view model and this fragment. Rows are selectable
        // only in voicemail mode, and the click listener may be null if the host lacks the
        // interface.
        adapter = new HistoryAdapter(items, getContext(), viewModel, this);
        adapter.setClickListener(listener);
        adapter.setListener(audioRouteMenu);
        adapter.setSelectable(voicemailMode);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, diff updates appear at once instead of animating.
        recyclerView.setItemAnimator(null);

        // Lookup the swipe container view
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading

        swipeRefresh.setOnRefreshListener(this);

        // Set the size of the indicator
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);


        // In this layout button1 is the all filter, button3 missed and button2 voicemail or inbox.
        allButton = filters.findViewById(R.id.button1);
        viewModel.getHistory(getArguments()).observe(getViewLifecycleOwner(), this::onItemsUpdated);
        // Each filter listener runs the same steps on gaining focus: header text, label,
        // filterType, view model type, fetch, then stop playback and clear the stream and
        // selection. The old selection then does not carry into the new list.
        allButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    headerText.setText(R.string.log_empty_all);
                    filterLabel = getResources().getString(R.string.filter_all);
                    filterType = 19;
                    viewModel.setUriType(filterType);
                    fetchItems();
                    if (callController != null) {
                        callController.pausePlayback();
                        callController.setStreamId("");
                        callController.setSelectedPosition(-1);
                    }
                    loadFilteredItems();
                }
            }
        });


        missedButton = filters.findViewById(R.id.button3);
        missedButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    headerText.setText(R.string.log_empty_missed_calls);
                    filterLabel = getResources().getString(R.string.filter_missed_calls);
                    filterType = 20;
                    viewModel.setUriType(filterType);
                    fetchItems();
                    if (callController != null) {
                        callController.pausePlayback();
                        callController.setStreamId("");
                        callController.setSelectedPosition(-1);
                    }

                    loadFilteredItems();
                }
                // Runs on every focus change of this button, whether it gains focus or loses it.
                recyclerView.scrollBy(0, 1);

            }
        });

        voicemailButton = filters.findViewById(R.id.button2);
        voicemailButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The same button serves as voicemail in voicemail mode and as inbox
                    // otherwise; only the empty-list header differs.
                    if (voicemailMode) {
                        headerText.setText(R.string.log_empty_voicemail);
                    } else {
                        headerText.setText(R.string.log_empty_inbox);
                    }
                    filterLabel = getResources().getString(R.string.filter_voice);
                    filterType = 21;
                    viewModel.setUriType(filterType);
                    fetchItems();
                    if (callController != null) {
                        callController.pausePlayback();
                        callController.setStreamId("");
                        callController.setSelectedPosition(-1);
                    }

                    loadFilteredItems();
                }
            }
        });
        // Voicemail mode hides the filter bar, leaving filter 21 as the only view, and swaps in
        // the voicemail empty-list icon.
        if (voicemailMode) {
            filters.setVisibility(View.GONE);
            ImageView imageView = rootView.findViewById(R.id.EmptyListIcon);
            imageView.setImageResource(R.drawable.ic_background_voicemail);
        }

        // These need recyclerView, adapter and emptyView, so they run last.
        addScrollEndListener();
        setupSwipeActions();
        setupTouchHandling();
        return rootView;
    }

    /**
     * Forwards the extras of each "voicemail" broadcast to the host. It is registered both locally
     * and with the activity in onViewCreated.
     */
    private final BroadcastReceiver voicemailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("voicemail")) {
                listener.onVoicemailReceived(intent.getExtras());
            }
        }
    };

    @Override
    public void onDestroy() {
        markItemsSeen();
        if (getActivity() != null && voicemailReceiver != null) {
            try {
                getActivity().unregisterReceiver(voicemailReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(voicemailReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull android.view.MenuItem item) {
        int id = item.getItemId();
        if (id == com.belrazo.sdk.R.id.delete) {
            String itemTypes[];
            switch (filterType) {
                case 20:
                    itemTypes = new String[]{CommunicationHistoryProvider.CallType.MISSED_CALL.name()};
                    break;
                case 21:
                    if (MenuConfig.getInstance().isMenuItemVisible("menu_voicemail", getActivity())) {
                        if (voicemailMode) {
                            itemTypes = new String[]{CommunicationHistoryProvider.CallType.VOICEMAIL.name()};
                        } else {
                            itemTypes = new String[]{CommunicationHistoryProvider.CallType.RECORDING.name(),
                                    CommunicationHistoryProvider.CallType.FAX.name()};
                        }
                    } else {
                        itemTypes = new String[]{CommunicationHistoryProvider.CallType.VOICEMAIL.name(),
                                CommunicationHistoryProvider.CallType.RECORDING.name(),
                                CommunicationHistoryProvider.CallType.FAX.name()};
                    }
                    break;
                case 19:
                    if (MenuConfig.getInstance().isMenuItemVisible("menu_voicemail", getActivity())) {
                        itemTypes = new String[]{CommunicationHistoryProvider.CallType.MISSED_CALL.name(),
                                CommunicationHistoryProvider.CallType.INCOMING_CALL.name(),
                                CommunicationHistoryProvider.CallType.OUTGOING_CALL.name()};
                    } else {
                        itemTypes = null;
                    }
                    break;
                default:
                    itemTypes = null;
                    break;
            }

            // The dialog receives the types, the label, the filter and the mode, and reads them
            // back from its arguments.
            Bundle args = new Bundle();
            args.putStringArray("itemTypes", itemTypes);
            args.putString("label", filterLabel);
            args.putInt("filter", filterType);
            args.putBoolean("isVoicemailMode", voicemailMode);
            DeleteDialogFragment fragment = new DeleteDialogFragment();
            fragment.setArguments(args);
            fragment.show(getParentFragmentManager(), "DeleteDialog");
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        callController.release();
        callController = null;
        if (!CallsManager.getInstance().hasActiveCalls()) {
            EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().resetAudioRoute();
            EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().stopRtcAudioManager();
        }
        viewModel.unregisterObserver();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        String label = getResources().getString(R.string.delete_all);
        if (voicemailMode) {
            label = getResources().getString(R.string.delete_messages);
        } else if (filterType == 20) {
            label = getResources().getString(R.string.delete_missed_calls);
        } else if (filterType == 21) {
            label = getResources().getString(R.string.delete_inbox);
        }
        menu.findItem(com.belrazo.sdk.R.id.delete).setTitle(label);

        if (!AppUtils.isNetworkValidated(getActivity())) {
            menu.findItem(com.belrazo.sdk.R.id.delete).setEnabled(false);
            menu.findItem(com.belrazo.sdk.R.id.delete).getIcon().setAlpha(128);
        } else {
            menu.findItem(com.belrazo.sdk.R.id.delete).setEnabled(true);
            menu.findItem(com.belrazo.sdk.R.id.delete).getIcon().setAlpha(255);
        }
    }

    @Override
    public void onRefresh() {
        adapter.clearParams();
        if (callController != null) {
            if (!callController.isPlaying()) {
                callController.setStreamId("");
            }
            callController.setSelectedPosition(-1);
        }
        String title = "";
        if (voicemailMode) {
            title = CommunicationHistoryProvider.CallType.VOICEMAIL.name();
        }
        CallLogRepository.syncHistory(getActivity(), title, true);
        // After 2000 milliseconds (2 second), then run->stop refreshing
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         swipeRefresh.setRefreshing(false);
                                                         loadFilteredItems();
                                                     }
                                                 }
                , 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.registerObserver();
        callController = new AudioPlayerManager(getActivity());
        callController.setAdapter(adapter);
        adapter.setDataSource(callController);

        if (voicemailMode) {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.voicemail));
        } else {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.sync_call_log_label));
        }
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                String uriTitle = "";
                if (voicemailMode) {
                    uriTitle = CommunicationHistoryProvider.CallType.VOICEMAIL.name();
                }
                CallLogRepository.syncHistory(EvrizoApplication.getInstance(), uriTitle, true);
            }
        }, 1000);

        // Clears notifications 7 and 8 each time the screen resumes.
        NotificationHandler.getInstance(getActivity()).cancelNotification(7);
        NotificationHandler.getInstance(getActivity()).cancelNotification(8);

        focusFilterButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("voicemail");
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(voicemailReceiver, intentFilter);
        ContextCompat.registerReceiver(requireActivity(), voicemailReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
