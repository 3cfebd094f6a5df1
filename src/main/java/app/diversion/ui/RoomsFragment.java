/*
 * Shows the list of rooms and chats in a RecyclerView fed by the LiveData of a fragment-scoped
 * MiteamViewModel, with the empty view and progress indicator adjusted on each update. onResume
 * restores the last filter, starts observing and registers with the chat helper, either waiting
 * through chatSyncListener until it links or, when already linked, reloading after the fragment
 * transition delay; onPause undoes each of these steps. Chat changes, pull-to-refresh, contact
 * prefetching and dialog results all end in refreshData2 on the view model, whose new list comes
 * back through roomsObserver. The options menu and the empty-view buttons open room, conference,
 * event and meet-now dialogs, with visibility and branches chosen by AppSettings feature flags and
 * by whether the list is empty.
 */
package app.diversion.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.meeting.action.MeetingActions;
import app.calllog.RoomsAdapter;
import app.chat.settings.ChangeListener;
import app.chat.settings.BelrazoHelper;
import contacts.ContactInfoManager;
import logging.Logger2;
import meetings.ListItem;
import app.task.AsyncExecutor;
import app.event.ui.MiteamViewModel;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.model.User;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.List;

/**
 * Chat fragment showing list of streams
 */
public class RoomsFragment extends BaseFragment implements View.OnClickListener, ChangeListener<Chat>, RoleActionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log tag passed to Logger2 when onActivityResult handles a chat that comes back flagged for
     * deletion.
     */
    private final String TAG = "RoomsFragment";

    /**
     * Enum for filter type
     */
    public enum FilterType {
        /**
         * Values passed to MiteamViewModel.setFilter; onResume and onPrepareOptionsMenu map five
         * of them to a title and a checked menu entry, while FREE_SEARCH has no case in either
         * switch, so it leaves the title unchanged and no filter entry checked.
         */
        ALL,
        UNREAD,
        FAVOURITES,
        CHATS,
        STREAMS,
        FREE_SEARCH
    }

    /**
     * Request codes given to setTargetFragment so onActivityResult can tell which dialog answered:
     * 1000 for the event dialog, 1002 for room creation and 1001 for the conference dialog, whose
     * target is a ConferenceListFragment rather than this fragment.
     */
    final int createEventRequestCode = 1000;
    final int createRoomRequestCode = 1002;
    final int conferenceRequestCode = 1001;
    /**
     * Public and mutable, unlike the three codes above; onActivityResult matches it to handle a
     * chat returned in the "chatObj" extra, optionally with a "delete" flag.
     */
    public static int chatResultCode = 10000;

    /**
     * Reports either a ready Conference or an error text to its implementer.
     */
    public interface ConferenceCallback {
        void onConferenceReady(Conference conf);

        void onConferenceError(String error);
    }

    /**
     * Implemented by the host activity, which opens the room or conference details.
     */
    public interface Callbacks {
        void onRoomSelected(String binderId);

        void onConferenceDetailsRequested(Conference conference);
    }

    /**
     * Static so the chosen filter outlives this fragment instance: onPause copies the view model's
     * filter here and onResume writes it back, because the view model comes from
     * ViewModelProvider(this) and is tied to this fragment.
     */
    private static FilterType savedFilter = FilterType.ALL;

    /**
     * Static handle to the last dialog opened by showMessageDialog, so onPause can dismiss it;
     * each new dialog replaces the reference.
     */
    private static AlertDialog activeDialog;
    /**
     * Source of the list data through getLiveWrappers and holder of the current filter that drives
     * the title, the menu checks and the filter icon.
     */
    private MiteamViewModel roomViewModel;
    /**
     * Kept across view recreation: onCreateView returns the same view instead of inflating again,
     * so the list, adapter, empty view and swipe layout are wired once per fragment instance.
     */
    private View rootView;
    private View emptyView;
    private RoomsAdapter roomAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter takes every new list, but the progress indicator and empty view change only when
     * no linking is pending (isLinkingFlag false) or linking has finished (isLinked true); for
     * example, while linking is flagged and not yet done, an empty list leaves both as they were.
     * The menu is invalidated so onPrepareOptionsMenu reevaluates item visibility against the new
     * item count.
     */
    final Observer<List<ListItem>> roomsObserver = new Observer<List<ListItem>>() {
        @Override
        public void onChanged(List<ListItem> rooms) {
            roomAdapter.setData(rooms);
            if (!BelrazoHelper.getInstance(EvrizoApplication.getInstance()).isLinkingFlag() || BelrazoHelper.getInstance(EvrizoApplication.getInstance()).isLinked()) {
                setProgressVisible(false);
                emptyView.setVisibility(roomAdapter.getRooms().isEmpty() ? View.VISIBLE : View.GONE);
            }
            invalidateMenu();
        }
    };

    /**
     * Adds this fragment as a chat change listener so onCreated, onDeleted and onUpdated trigger
     * reloads; onPause removes it again.
     */
    private void registerListener(ChangeListener<Chat> listener) {
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).addChatListener(listener);
    }

    /**
     * getActivity returns null while the fragment is not attached; the check skips the menu
     * rebuild in that case.
     */
    private void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Runs on AsyncExecutor from onRefresh: for each individual chat whose peer exists and has a
     * non-empty unique id it asks ContactInfoManager to refresh that contact, then requests a list
     * reload. Chats with no peer or an empty id are skipped.
     */
    private void prefetchPeerAvatars() {
        List<Chat> chats = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getIndividualChats();

        User peer = null;
        for (Chat chat : chats) {
            // Reassigned on every pass, so a peer from the previous chat is never reused for a
            // chat that is not individual.
            peer = chat.isIndividualChat() ? chat.getIndividualPeerMember() : null;
            if (peer != null && !TextUtils.isEmpty(peer.getUniqueId())) {
                ContactInfoManager.getInstance(getContext()).refreshContact(peer.getUniqueId());
            }
        }
        // Issued after all contact refresh requests have been started, once per pull.
        roomViewModel.refreshData2();
    }

    /**
     * Ends the swipe spinner; onRefresh schedules it 1500 ms after a pull, whether or not
     * prefetchPeerAvatars has finished by then.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Used when the chat helper is already linked: onResume runs it on the main thread after the
     * fragment transition duration, reloading the list and then registering for chat changes.
     */
    private void reloadAndRegister() {
        roomViewModel.refreshData2();
        RoomsFragment.this.registerListener(RoomsFragment.this);
    }

    /**
     * Registered by onResume when the chat helper is not yet linked. Both outcomes are posted to
     * the main thread because they touch views and the view model, and each handler removes this
     * listener after running; onPause also removes it if neither outcome arrived.
     */
    private final BelrazoHelper.ChatOpenListener chatSyncListener = new BelrazoHelper.ChatOpenListener() {
        // Only hides the progress; no chat listener is registered and no reload happens, so the
        // list keeps whatever the view model already had.
        private void handleFailure() {
            setProgressVisible(false);
            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).removeOpenListener(this);
        }

        // Same registration and reload as reloadAndRegister, but the progress is shown first;
        // roomsObserver hides it when the new list arrives and linking is settled.
        private void handleSuccess() {
            RoomsFragment.this.registerListener(RoomsFragment.this);
            setProgressVisible(true);
            roomViewModel.refreshData2();
            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).removeOpenListener(this);
        }

        @Override
        public void onFailure() {
            EvrizoApplication.runOnMainThread(this::handleFailure);
        }

        @Override
        public void onSuccess() {
            EvrizoApplication.runOnMainThread(this::handleSuccess);
        }
    };

    /**
     * Opens CreateEventDialog with empty arguments and targets this fragment with code 1000, so
     * its result reaches onActivityResult, which reloads the list.
     */
    private void showCreateEventDialog() {
        CreateEventDialog newFragment = new CreateEventDialog();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        newFragment.show(getParentFragmentManager().beginTransaction(), "create_event");
        newFragment.setTargetFragment(this, createEventRequestCode);
    }

    /**
     * Acts only when hosted by MainFragmentActivity; otherwise the call does nothing. Showing
     * progress also hides the empty view so the two never appear together, while hiding progress
     * leaves the empty view for roomsObserver to set.
     */
    private void setProgressVisible(boolean visible) {
        if (getActivity() instanceof MainFragmentActivity) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(visible);
            if (visible && emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onCreateView, onResume and the menu callbacks
        // read it.
        roomViewModel = new ViewModelProvider(this).get(MiteamViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // Lets this fragment take part in onCreateOptionsMenu and onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        // On reuse, any pending view transition on the old parent is ended before the same view is
        // returned to be attached again.
        if (rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).endViewTransition(rootView);
        } else {
            // First creation: inflates the layout and wires the list, adapter, empty view buttons
            // and swipe refresh.
            rootView = inflater.inflate(R.layout.rooms_list,
                    parent, false);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_chat_list);
            recyclerView.setHasFixedSize(true);
            emptyView = rootView.findViewById(R.id.empty);
            emptyView.findViewById(R.id.create_room_layout).setOnClickListener(this);
            emptyView.findViewById(R.id.create_conf_layout).setOnClickListener(this);
            // The create-conference button in the empty view stays visible if either
            // FeatureConference or FeatureConferenceEnhanced is on, the same test
            // onPrepareOptionsMenu uses for the conference entries.
            if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConference, false) && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false))
                emptyView.findViewById(R.id.create_conf_layout).setVisibility(View.GONE);
            roomAdapter = new RoomsAdapter(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(roomAdapter);
            // Change animations are turned off so in-place updates from setData redraw rows
            // without cross-fading; the cast holds because a DefaultItemAnimator, a
            // SimpleItemAnimator, was just set.
            DefaultItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
            ((SimpleItemAnimator) recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);

            setTitle(getString(R.string.stream_title));

            // Context menu choices from the list are handled in onContextItemSelected by item id.
            registerForContextMenu(recyclerView);
            swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        return rootView;
    }

    /**
     * Requires the host to be MainFragmentActivity: requireActivity throws when the fragment is
     * detached and the cast fails for any other host.
     */
    private void setTitle(String title) {
        ((MainFragmentActivity) requireActivity()).setActionBarTitle(title);
    }

    /**
     * Shows a message with a single OK button in the given context and records the dialog in
     * activeDialog so onPause can dismiss it.
     */
    public static void showMessageDialog(String message, Context ctx) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(ctx);
        builder2.setMessage(message);
        builder2.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder2.create();
        RoomsFragment.activeDialog = alert;
        alert.show();
    }

    /**
     * Handles the two empty-view buttons; create_room_layout opens InviteDialogFragment with
     * isStream set to true, targeted at this fragment with code 1002.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_room_layout:
                InviteDialogFragment newFragment = new InviteDialogFragment();
                Bundle args = new Bundle();
                args.putBoolean("isStream", true);
                newFragment.setArguments(args);
                newFragment.show(getParentFragmentManager().beginTransaction(), "add_room");
                newFragment.setTargetFragment(RoomsFragment.this, RoomsFragment.this.createRoomRequestCode);
                break;
            case R.id.create_conf_layout:
                // FeatureConference wins over FeatureConferenceEnhanced; with only the latter on,
                // the event dialog opens instead.
                if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConference, false)) {
                    // The Boolean tag on no_conf_title picks the path: false opens
                    // ConferenceListFragment in the details area and shows AddConferenceFragment
                    // targeted at that list; true only opens the list. A missing tag fails on
                    // unboxing.
                    boolean isEmpty = (boolean) emptyView.findViewById(R.id.no_conf_title).getTag();
                    if (!isEmpty) {
                        ConferenceListFragment conferenceList = new ConferenceListFragment();
                        ((MainFragmentActivity) requireActivity()).addDetailsFragment(conferenceList);
                        AddConferenceFragment newFragment1 = new AddConferenceFragment();
                        Bundle conferenceDetailBundle = new Bundle();
                        newFragment1.setArguments(conferenceDetailBundle);
                        newFragment1.show(getParentFragmentManager().beginTransaction(), "add_conf");
                        newFragment1.setTargetFragment(conferenceList, conferenceRequestCode);
                        // Leaves the switch so the list-only path below does not add a second
                        // ConferenceListFragment.
                        break;
                    }

                    ConferenceListFragment conferenceList = new ConferenceListFragment();
                    ((MainFragmentActivity) requireActivity()).addDetailsFragment(conferenceList);
                }
                else if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
                    showCreateEventDialog();
                }
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates rooms_menu; which entries are visible is decided each time in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.rooms_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read once per selection: with FeatureConferenceEnhanced on, create and view conference
        // use the event dialog and EventListFragment; otherwise the conference dialog and
        // ConferenceListFragment.
        boolean calendarEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false);
        switch (item.getItemId()) {
            case R.id.menu_create_room:
                InviteDialogFragment newFragment = new InviteDialogFragment();
                Bundle args = new Bundle();
                args.putBoolean("isStream", true);
                newFragment.setArguments(args);
                newFragment.show(getParentFragmentManager().beginTransaction(), "add_room");
                newFragment.setTargetFragment(RoomsFragment.this, RoomsFragment.this.createRoomRequestCode);
                return true;
            // Each filter entry sets the view model filter, sets the matching title and
            // invalidates the menu so the check mark and filter icon are recomputed; savedFilter
            // is updated only in onPause.
            case R.id.menu_filter_all:
                roomViewModel.setFilter(FilterType.ALL);
                setTitle(getString(R.string.miteam_filter_type_all));
                invalidateMenu();
                return true;
            case R.id.menu_filter_chat:
                roomViewModel.setFilter(FilterType.CHATS);
                setTitle(getString(R.string.miteam_filter_type_chat));
                invalidateMenu();
                return true;
            case R.id.menu_filter_stream:
                roomViewModel.setFilter(FilterType.STREAMS);
                setTitle(getString(R.string.miteam_filter_type_stream));
                invalidateMenu();
                return true;
            case R.id.menu_filter_favourites:
                roomViewModel.setFilter(FilterType.FAVOURITES);
                setTitle(getString(R.string.miteam_filter_type_favorite));
                invalidateMenu();
                return true;
            case R.id.menu_filter_unread:
                roomViewModel.setFilter(FilterType.UNREAD);
                setTitle(getString(R.string.miteam_filter_type_unread));
                invalidateMenu();
                return true;
            case R.id.menu_create_conference:
                if (calendarEnabled) {
                    showCreateEventDialog();
                }
                else {
                    // AddConferenceFragment is targeted at the newly added ConferenceListFragment
                    // with code 1001, so its result goes to that list rather than to this
                    // fragment.
                    ConferenceListFragment conferenceList = new ConferenceListFragment();
                    ((MainFragmentActivity) requireActivity()).addDetailsFragment(conferenceList);
                    AddConferenceFragment newFragment1 = new AddConferenceFragment();
                    Bundle conferenceDetailBundle = new Bundle();
                    newFragment1.setArguments(conferenceDetailBundle);
                    newFragment1.show(getParentFragmentManager().beginTransaction(), "add_conf");
                    newFragment1.setTargetFragment(conferenceList, conferenceRequestCode);
                }
                return true;
            case R.id.menu_meet_now:
                // FeatureConferenceEnhanced selects MeetNowDialogFragment2, otherwise
                // MeetNowDialogFragment; both get empty arguments and no target fragment.
                if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
                    MeetNowDialogFragment2 newFragment1 = new MeetNowDialogFragment2();
                    Bundle conferenceDetailBundle = new Bundle();
                    newFragment1.setArguments(conferenceDetailBundle);
                    newFragment1.show(getParentFragmentManager().beginTransaction(), "meet_now");
                }
                else {
                    MeetNowDialogFragment newFragment1 = new MeetNowDialogFragment();
                    Bundle conferenceDetailBundle = new Bundle();
                    newFragment1.setArguments(conferenceDetailBundle);
                    newFragment1.show(getParentFragmentManager().beginTransaction(), "meet_now");
                }
                return true;
            case R.id.menu_view_conferences:
                if (calendarEnabled) {
                    EventListFragment eventList = new EventListFragment();
                    ((MainFragmentActivity) requireActivity()).addDetailsFragment(eventList);
                }
                else {
                    ConferenceListFragment conferenceList = new ConferenceListFragment();
                    ((MainFragmentActivity) requireActivity()).addDetailsFragment(conferenceList);
                }
                return true;
            default:
                // Ids not handled here are left to BaseFragment.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Undoes what onResume set up: saves the filter for the next onResume, removes the open and
     * chat listeners, clears the repo listener, hides the progress, dismisses the last message
     * dialog and detaches roomsObserver.
     */
    @Override
    public void onPause() {
        super.onPause();
        savedFilter = roomViewModel.getFilter();
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).removeOpenListener(this.chatSyncListener);
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).removeChatListener(this);
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).clearRepoListener();
        setProgressVisible(false);
        if (RoomsFragment.activeDialog != null) {
            RoomsFragment.activeDialog.dismiss();
        }
        // LiveData rejects one observer under two different lifecycle owners, so removing it here
        // lets the next onResume observe again with a new view lifecycle owner.
        if (roomViewModel.getLiveWrappers().hasObservers())
            roomViewModel.getLiveWrappers().removeObserver(roomsObserver);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContactDTO contactDTO;
        // Each entry reads its data from the item's Intent: 0 opens the room at the "position"
        // extra, 1 runs handleRoleSynced on it, 2 is consumed with no action and 3 calls a
        // contact. A missing position extra defaults to 0, the first room.
        switch (item.getItemId()) {
            // menu for room
            case 0: {
                int position = item.getIntent().getIntExtra("position", 0);
                MeetingActions.instance.openItem(requireActivity(), roomAdapter.getRooms().get(position));
                return true;
            }
            case 1: {
                int position = 0;
                position = item.getIntent().getIntExtra("position", 0);
                MeetingActions.instance.handleRoleSynced((AppCompatActivity) requireActivity(), roomAdapter.getRooms().get(position));
                return true;
            }
            case 2:
                return true;
            case 3:
                //on call option
                contactDTO = item.getIntent().getParcelableExtra("contactDTO");
                // A missing contact or a null preferred number is ignored, and the item still
                // counts as handled.
                if (contactDTO != null) {
                    String phone = contactDTO.getPreferredNumber();
                    if (phone != null)
                        CallsManager.getInstance().placeCall(phone, getActivity(), contactDTO.getId(), contactDTO);
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores savedFilter into the view model and sets the matching title; FREE_SEARCH has no
        // case, so the title set last stays.
        roomViewModel.setFilter(savedFilter);
        switch (roomViewModel.getFilter()) {
            case ALL:
                setTitle(getString(R.string.miteam_filter_type_all));
                break;
            case CHATS:
                setTitle(getString(R.string.miteam_filter_type_chat));
                break;
            case UNREAD:
                setTitle(getString(R.string.miteam_filter_type_unread));
                break;
            case FAVOURITES:
                setTitle(getString(R.string.miteam_filter_type_favorite));
                break;
            case STREAMS:
                setTitle(getString(R.string.miteam_filter_type_stream));
                break;
        }

        // Asks NotificationHandler to cancel notification 12 while the list is shown; skipped when
        // no activity is attached.
        if (getActivity() != null)
            NotificationHandler.getInstance(getActivity()).cancelNotification(12);

        // Tied to the view's lifecycle, so updates stop when the view is destroyed; onPause
        // removes the observer earlier.
        roomViewModel.getLiveWrappers().observe(getViewLifecycleOwner(), roomsObserver);

        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).registerRepoListener();
        // Progress appears only when the adapter is empty, so resuming with rooms already listed
        // refreshes without the indicator.
        if (roomAdapter.getRooms().isEmpty())
            setProgressVisible(true);
        // Not linked: chatSyncListener registers and reloads once the helper reports success.
        // Linked: reloadAndRegister runs after fragment_transition_duration milliseconds so the
        // reload follows the transition.
        if (!BelrazoHelper.getInstance(EvrizoApplication.getInstance()).isLinked())
            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).addOpenListener(this.chatSyncListener);
        else {
            EvrizoApplication.runOnMainThreadDelayed(RoomsFragment.this::reloadAndRegister, getResources().getInteger(R.integer.fragment_transition_duration));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Conference results: code 1001 with result 2 creates and with result 3 updates the
        // Conference from the "Conference" extra through the engine's conference service,
        // reloading on success and showing a short toast on failure.
        if (requestCode == conferenceRequestCode && resultCode == 2) {
            Conference conference = (Conference) data.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> asyncResult) {
                    roomViewModel.refreshData2();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
                }
            });
        } else if (requestCode == conferenceRequestCode && resultCode == 3) {
            Conference conference = (Conference) data.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().updateConference(conference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> asyncResult) {
                    roomViewModel.refreshData2();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_update, Toast.LENGTH_SHORT);
                }
            });
        } else if (requestCode == createRoomRequestCode && resultCode == 2) {

        } else if (requestCode == createRoomRequestCode && resultCode == 3) {

        } else if (requestCode == chatResultCode) {
            if (data != null && data.hasExtra("chatObj")) {
                Chat chat = data.getParcelableExtra("chatObj");
                boolean delFlag = data.getBooleanExtra("delete", false);
                MainFragmentActivity mainAct = null;
                if (getActivity() != null)
                    if (getActivity() instanceof MainFragmentActivity)
                        mainAct = (MainFragmentActivity) getActivity();
                // Deletion navigates back first when hosted by MainFragmentActivity, then removes
                // the chat 400 ms later on the main thread; the removal runs even without that
                // host. Without the flag the title becomes the chat's topic.
                if (delFlag) {
                    Logger2.log(TAG, "deleting chat...");
                    if (mainAct != null)
                        mainAct.navigateBack();
                    EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).removeChat(chat);
                        }
                    }, 400);
                } else {
                    if (mainAct != null && chat != null) {
                        setTitle(chat.getTopic());
                    }
                }
            }

        } else if (requestCode == createEventRequestCode) {
            // Any result from the event dialog reloads the list, whatever its result code.
            roomViewModel.refreshData2();
        }
    }

    /**
     * Runs on every invalidateMenu, in three passes where later ones win: an empty list hides
     * create and view conference, create room and filters; then create room follows only
     * FeatureCollaboration and FeatureRooms; then the conference entries follow the two conference
     * flags. For example, an empty list with FeatureRooms on shows create room again while filters
     * stay hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (roomAdapter.getItemCount() == 0) {
            menu.findItem(R.id.menu_create_conference).setVisible(false);
            menu.findItem(R.id.menu_view_conferences).setVisible(false);
            menu.findItem(R.id.menu_create_room).setVisible(false);
            menu.findItem(R.id.menu_view_filters).setVisible(false);
        } else {
            menu.findItem(R.id.menu_create_conference).setVisible(true);
            menu.findItem(R.id.menu_view_conferences).setVisible(true);
            menu.findItem(R.id.menu_create_room).setVisible(true);
            menu.findItem(R.id.menu_view_filters).setVisible(true);
        }
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false) && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureRooms, false))
            menu.findItem(R.id.menu_create_room).setVisible(false);
        else
            menu.findItem(R.id.menu_create_room).setVisible(true);
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConference, false) && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
            menu.findItem(R.id.menu_create_conference).setVisible(false);
            menu.findItem(R.id.menu_view_conferences).setVisible(false);
            menu.findItem(R.id.menu_meet_now).setVisible(false);
        } else {
            menu.findItem(R.id.menu_create_conference).setVisible(true);
            menu.findItem(R.id.menu_view_conferences).setVisible(true);
            menu.findItem(R.id.menu_meet_now).setVisible(true);
        }

        // Makes filter group 0 single-choice when the filters entry has a submenu; all five checks
        // are then cleared and only the current filter's entry is checked, leaving none for
        // FREE_SEARCH.
        if (menu.findItem(R.id.menu_view_filters).hasSubMenu())
            menu.findItem(R.id.menu_view_filters).getSubMenu().setGroupCheckable(0, true, true);
        menu.findItem(R.id.menu_filter_all).setChecked(false);
        menu.findItem(R.id.menu_filter_chat).setChecked(false);
        menu.findItem(R.id.menu_filter_stream).setChecked(false);
        menu.findItem(R.id.menu_filter_unread).setChecked(false);
        menu.findItem(R.id.menu_filter_favourites).setChecked(false);
        switch (roomViewModel.getFilter()) {
            case ALL:
                menu.findItem(R.id.menu_filter_all).setChecked(true);
                break;
            case CHATS:
                menu.findItem(R.id.menu_filter_chat).setChecked(true);
                break;
            case UNREAD:
                menu.findItem(R.id.menu_filter_unread).setChecked(true);
                break;
            case FAVOURITES:
                menu.findItem(R.id.menu_filter_favourites).setChecked(true);
                break;
            case STREAMS:
                menu.findItem(R.id.menu_filter_stream).setChecked(true);
                break;
        }

        // Outline filter icon for ALL, filled icon for any other filter, FREE_SEARCH included.
        if (roomViewModel.getFilter() == FilterType.ALL)
            menu.findItem(R.id.menu_view_filters).setIcon(R.drawable.ic_navbar_filteroutline);
        else
            menu.findItem(R.id.menu_view_filters).setIcon(R.drawable.ic_navbar_filter);

    }

    /**
     * Role callbacks forward the room to MeetingActions with the host activity; three of the four
     * cast it to AppCompatActivity, which throws for any other host.
     */
    @Override
    public void onRoleSynced(ListItem room) {
        MeetingActions.instance.handleRoleSynced((AppCompatActivity) requireActivity(), room);
    }

    @Override
    public void onRoleUpdated(ListItem room) {
        MeetingActions.instance.handleRoleUpdated(requireActivity(), room);
    }

    @Override
    public void onRoleDeleted(ListItem room) {
        MeetingActions.instance.handleRoleDeleted((AppCompatActivity) requireActivity(), room);
    }

    @Override
    public void onRoleCreated(ListItem room) {
        MeetingActions.instance.handleRoleCreated((AppCompatActivity) requireActivity(), room);
    }

    /**
     * Any chat creation, deletion or update reloads the whole list through the view model; the
     * chats passed in are not read.
     */
    @Override
    public void onCreated(List<Chat> chats) {
        roomViewModel.refreshData2();
    }

    @Override
    public void onDeleted(List<Chat> chats) {
        roomViewModel.refreshData2();
    }

    @Override
    public void onUpdated(List<Chat> chats) {
        roomViewModel.refreshData2();
    }

    /**
     * Pull-to-refresh starts the avatar prefetch on AsyncExecutor and stops the spinner 1500 ms
     * later, independent of when the prefetch and its reload finish.
     */
    @Override
    public void onRefresh() {
        AsyncExecutor.execute(this::prefetchPeerAvatars);
        EvrizoApplication.runOnMainThreadDelayed(this::stopRefreshing, 1500);
    }
}
