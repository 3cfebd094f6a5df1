/*
 * Drives a presence-activity picker inside a host fragment. It fills a spinner from the configured
 * activity list and marks the current activity, availability and expiry read from a presence
 * cursor. User picks, end-time dialog clicks and incoming intents become presence-update intents
 * handed to the presence manager. bindViews must run first, because it stores the fragment and
 * views that populateSpinner, applyIntent and launchSetPresence dereference. A broadcast receiver,
 * registered and unregistered by the host, hides the progress bar on each sync state. It then
 * either applies a pending diversion held in diversionNumber or asks the host to refresh through
 * RefreshCallback.
 */
package app.diversion.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.call.ui.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import diversion3.DiversionService;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A reusable component (not a Fragment) that owns the activity/presence spinner,
 * expire button, progress bar, cursor handling, and diversion logic.
 */
public class PresenceActivityPanel {

    /**
     * Implemented by the host to reload presence data. It is called after a 257 sync state with no
     * pending diversion, and after each diversion submit or delete completes.
     */
    interface RefreshCallback {
        void onRefreshRequested();
    }

    private final RefreshCallback refreshCallback;
    /**
     * Host fragment stored by bindViews and null until then. populateSpinner, applyIntent and
     * launchSetPresence dereference it, so they rely on binding having happened.
     */
    private Fragment fragment = null;
    private ProgressBar progressBar;
    private Spinner activitySpinner;
    /**
     * Reset to true on every bind so that the first onItemSelected callback, which the spinner
     * fires for its initial selection, is ignored rather than treated as a user pick.
     */
    boolean skipNextSelection = true;
    /**
     * Latest presence cursor from onCursorLoaded; populateSpinner moves its row position while
     * scanning for the type-5 row.
     */
    private Cursor cursor;
    /**
     * Given the availability flag each time populateSpinner matches the cursor's activity id to a
     * configured activity.
     */
    private ResultCallback presenceListener;
    private ImageButton expireButton;
    private SetPresenceEndTimeFragment endTimeDialog;
    /**
     * Configured activity whose id matched the cursor on the last populateSpinner, or null when
     * none matched. A spinner pick launches an update only when its id differs from this one.
     */
    private UserActivity selectedActivity = null;
    /**
     * Read from DATA2 of the type-5 row: 0 sets false, 1 sets true, and any other value leaves it
     * unchanged. It colours the dot in the collapsed spinner view and is passed to the end-time
     * dialog.
     */
    private boolean available = false;
    /**
     * Pending diversion applied on the next 257 sync state. Null means nothing is pending, an
     * empty string clears the diversion, and any other text is submitted as the number.
     */
    private String diversionNumber = null;
    /**
     * Expiry text from DATA3. Empty or "never" hides the time row in the spinner view; any other
     * value is parsed as an ISO UTC timestamp for display.
     */
    private String expiryTime = "";
    /**
     * Initialised at construction, so a click on the expire button within the first second after
     * the panel is created is dropped by isTooSoon as well.
     */
    private long lastClickTime = System.currentTimeMillis();

    public PresenceActivityPanel(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Handles "PRESENCE_SYNC_STATE" broadcasts once registerSyncReceiver has run. Intents without
     * a "state" extra are ignored.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                int warning = intent.getIntExtra("state", -1);
                switch (warning) {
                    // The pending diversionNumber is applied once and then reset to null, so a
                    // later 257 state asks the host to refresh instead. When a diversion is
                    // applied, the refresh comes from the diversion callback.
                    case 257: {
                        hideProgress();
                        if (diversionNumber != null) {
                            applyDiversionNumber(diversionNumber);
                            diversionNumber = null;
                        } else {
                            refreshCallback.onRefreshRequested();
                        }
                        break;
                    }
                    case 258: {
                        hideProgress();
                        // The reason is read from the "reson" extra. Only the invalid-activity
                        // reason schedules a configuration download, followed by a delayed refresh
                        // of the host.
                        if (intent.hasExtra("reson")) {
                            String reason = intent.getStringExtra("reson");
                            if (!TextUtils.isEmpty(reason)) {
                                if (reason.equalsIgnoreCase("contact.presence.invalid.activity")) {
                                    UserConfigManager.getInstance().scheduleImmediateDownload();
                                    // The refresh is posted 1000 ms after the download is
                                    // scheduled. The runnable checks the fragment type when it
                                    // runs, so a host that is not a PresenceFragment is left
                                    // alone.
                                    EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fragment instanceof PresenceFragment) {
                                                ((PresenceFragment) fragment).refresh();
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                    // Any other state, including the -1 read when the extra cannot be read as an
                    // int, only hides the progress bar.
                    default: {
                        hideProgress();
                    }
                }
            }
        }
    };

    /**
     * Null or empty text clears the diversion; anything else is submitted. For example, "" goes to
     * clearDiversion and "1234" goes to sendDiversion("1234").
     */
    private void applyDiversionNumber(String statusResponse) {
        if (!TextUtils.isEmpty(statusResponse)) {
            sendDiversion(statusResponse);
        } else {
            clearDiversion();
        }
    }

    /**
     * Both the error and completion paths hide the progress bar; an error is told to the user. Only
     * a completed submit requests a refresh.
     */
    private void sendDiversion(String number) {
        // The progress bar is shown before subscribing. The request runs on the I/O scheduler and
        // the callbacks come back on the main thread, where the views can be touched.
        showProgress();
        DiversionService.INSTANCE.submitDiversionObservable(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Emitted values are ignored; only the terminal onError or onComplete event
                    // changes the UI.
                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        EvrizoAlertsManager.getInstance().toast(EvrizoApplication.getInstance().getString(R.string.fail_to_update_diversion));
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                        refreshCallback.onRefreshRequested();
                    }
                });
    }


    /**
     * Deletes the diversion using the same threading, progress and error toast as sendDiversion.
     * Completion likewise asks the host to refresh.
     */
    private void clearDiversion() {
        showProgress();
        DiversionService.INSTANCE.deleteDiversionObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        EvrizoAlertsManager.getInstance().toast(EvrizoApplication.getInstance().getString(R.string.fail_to_update_diversion));
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                        refreshCallback.onRefreshRequested();
                    }
                });
    }

    /**
     * Stores a diversion to apply when the next 257 sync state arrives; null and empty carry the
     * meanings given on the field.
     */
    public void setDiversionNumber(String diversionNumber) {
        this.diversionNumber = diversionNumber;
    }

    /**
     * Checks the current row first, then each following row, comparing the "type" column with the
     * number as text (type 5 matches "5"). On a match the cursor stays on that row so the caller
     * can read its columns. Otherwise it ends past the last row. A closed cursor returns false
     * without moving.
     */
    private boolean hasRowOfType(Cursor cursor, int type) {
        if (!cursor.isClosed()) {
            if (Integer.toString(type).equals(AppUtils.getStringColumn(cursor, "type"))) {
                return true;
            }
            while (cursor.moveToNext()) {
                if (Integer.toString(type).equals(AppUtils.getStringColumn(cursor, "type"))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * progressBar is null before bindViews, so showProgress and hideProgress do nothing until the
     * panel is bound.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The cursor is kept and rendered at once; populateSpinner moves it to the first row and may
     * scan it to the end.
     */
    public void onCursorLoaded(Cursor newCursor) {
        cursor = newCursor;
        populateSpinner(cursor);
    }

    /**
     * The activity id comes from DATA1 of the type-5 row and availability from its DATA2. DATA3 is
     * then read from whatever row the scan left the cursor on.
     */
    private void populateSpinner(Cursor cursor) {
        UserActivity defSelectActivity = new UserActivity();
        if (cursor != null && cursor.moveToFirst()) {
            if (hasRowOfType(cursor, 5)) {
                String id = AppUtils.getStringColumn(cursor, ContactsContract.Data.DATA1);
                defSelectActivity.setId(id);
                int presenceVal = AppUtils.getIntColumn(cursor, ContactsContract.Data.DATA2);
                if (presenceVal == 0) {
                    available = false;
                } else if (presenceVal == 1) {
                    available = true;
                }
            }

            // getColumnIndex returns -1 when DATA3 is absent, so cursors without that column skip
            // the expiry read.
            if (cursor.getColumnIndex(ContactsContract.Data.DATA3) > -1
                    && cursor.getColumnIndex(ContactsContract.Data.DATA3) < cursor.getColumnCount()) {

                // When no type-5 row was found, the cursor sits past the last row. A
                // CursorIndexOutOfBoundsException from the read then leaves the previous
                // expiryTime in place.
                try {
                    expiryTime = AppUtils.getStringColumn(cursor, ContactsContract.Data.DATA3);
                } catch (CursorIndexOutOfBoundsException e) {
                    // Keep the previous expiry time.
                }
            }
        }

        // position defaults to 0 when nothing matches. selectedActivity is reset first, so a match
        // from an earlier cursor never survives. The loop does not stop at a match: with duplicate
        // ids the last one wins, and the listener fires once for each match.
        int position = 0;
        selectedActivity = null;
        List<UserActivity> activities = new ArrayList<>(UserConfigManager.getInstance().getActivities());
        for (int i = 0; i < activities.size(); i++) {
            UserActivity activity = activities.get(i);
            if (activity.getId().equals(defSelectActivity.getId())) {
                selectedActivity = activity;
                position = i;
                if (presenceListener != null) {
                    presenceListener.onResult(available);
                }
            }
        }

        // The adapter is rebuilt only while the fragment is attached to an activity. This line
        // dereferences fragment, so bindViews must have run.
        if (fragment.getActivity() != null) {
            ActivityAdapter activityAdapter = new ActivityAdapter(fragment.getActivity(),
                    android.R.layout.simple_spinner_item, activities);
            activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (activitySpinner != null) {
                activitySpinner.setAdapter(activityAdapter);
                // A selection callback caused here compares the item with selectedActivity, which
                // is the same activity or null. In either case differsFromSelected is false and no
                // update is launched.
                activitySpinner.setSelection(position);
            }
        }
    }

    public void setPresenceListener(ResultCallback listener) {
        presenceListener = listener;
    }

    /**
     * Acts only when a non-empty "selected_option" extra is present. The activity id comes from
     * "activity_id" or else the spinner's current item. Availability comes from "availability" or
     * else the activity's enabled flag. An unknown id returns before any diversion state is
     * changed.
     */
    public void applyIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String choice = extras.getString("selected_option", null);
            String activityId = null;
            String expiryTime = null;
            if (!TextUtils.isEmpty(choice)) {
                if (extras.containsKey("activity_id")) {
                    activityId = extras.getString("activity_id");
                } else if (findSelectedActivity() != null) {
                    activityId = findSelectedActivity().getId();
                }

                boolean availability = true;
                if (extras.containsKey("availability")) {
                    availability = extras.getBoolean("availability");
                } else if (activityId != null) {
                    try {
                        availability = UserConfigManager.getInstance().getActivity(activityId).isEnabled();
                    } catch (IllegalActivityIdException e) {
                        return;
                    }
                }

                // diversion_option 0, also used when the extra is absent, clears the pending
                // diversion and forces the premapped one. Option 1 queues an empty diversion,
                // which clears it on the next 257 state. Option 2 queues "diversion_number" or
                // null. Any other value leaves diversionNumber unchanged.
                int diversionOption = 0;
                if (extras.containsKey("diversion_option")) {
                    diversionOption = extras.getInt("diversion_option");
                }
                boolean premapped = false;
                if (diversionOption == 0) {
                    this.diversionNumber = null;
                    premapped = true;
                } else if (diversionOption == 1) {
                    this.diversionNumber = "";
                } else if (diversionOption == 2) {
                    if (extras.containsKey("diversion_number")) {
                        this.diversionNumber = extras.getString("diversion_number");
                    } else {
                        this.diversionNumber = null;
                    }
                }

                // expiryTime here is the local declared above, not the field. "set_end_time"
                // passes a new expiry only when "expiry_time_changed" is true; otherwise it passes
                // null. An unrecognised choice sends nothing, though diversionNumber has already
                // been updated.
                switch (choice) {
                    case "set_end_time":
                        boolean endTimeChanged = extras.getBoolean("expiry_time_changed", false);
                        if (endTimeChanged) {
                            expiryTime = extras.getString("expiry_time", null);
                        }
                        if (activityId != null) {
                            launchSetPresence((AppCompatActivity) fragment.getActivity(), activityId, endTimeChanged, false, false, expiryTime, availability, premapped);
                        }
                        break;

                    case "until_next":
                        if (activityId != null) {
                            launchSetPresence((AppCompatActivity) fragment.getActivity(), activityId, false, true, false, expiryTime, availability, premapped);
                        }
                        break;

                    case "never":
                        if (activityId != null) {
                            launchSetPresence((AppCompatActivity) fragment.getActivity(), activityId, false, false, true, expiryTime,
                                    availability, premapped);
                        }
                        break;
                }
            }
        }
    }

    /**
     * When the presence-activity setting is off (it defaults to on), the layout and its title are
     * hidden and no listeners are attached. Otherwise the spinner gets a fresh adapter, and the
     * last known selectedActivity is restored. positionOf falls back to position 0 when that id is
     * no longer listed.
     */
    public void bindViews(Fragment fragment, View rootView) {
        View layout = rootView.findViewById(R.id.activity_view_layout);
        View labelText = rootView.findViewById(R.id.activity_layout_title);
        this.fragment = fragment;
        expireButton = layout.findViewById(R.id.activity_expire_button);
        progressBar = layout.findViewById(R.id.progress_bar);
        skipNextSelection = true;
        activitySpinner = layout.findViewById(R.id.activity_spinner);

        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceActivity, true)) {
            layout.setVisibility(View.GONE);
            labelText.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.VISIBLE);

            ActivityAdapter activityAdapter;
            activityAdapter = new ActivityAdapter(this.fragment.getActivity(),
                    android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getActivities());
            activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activitySpinner.setAdapter(activityAdapter);
            if (selectedActivity != null) {
                activitySpinner.setSelection(activityAdapter.positionOf(selectedActivity.getId()));
            }
            activitySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Consumes the one skip set at bind time. Every later callback is treated as a
                    // user pick.
                    if (skipNextSelection) {
                        skipNextSelection = false;
                    } else {
                        UserActivity activity = (UserActivity) activitySpinner.getSelectedItem();
                        if (differsFromSelected(activity)) {
                            // All three timing flags are false, so launchSetPresence sends "never"
                            // as the timed value. Availability comes from the picked activity's
                            // enabled flag, and premapped is false.
                            launchSetPresence((AppCompatActivity) PresenceActivityPanel.this.fragment.getActivity(), activity.getId(), false, false, false, null, activity.isEnabled(), false);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            expireButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks within one second of the last accepted click are dropped. The dialog
                    // receives the current expiry, the selected activity id when the spinner has
                    // items, and the availability.
                    if (!isTooSoon()) {
                        endTimeDialog = new SetPresenceEndTimeFragment();
                        // pass bundle (with extra) arguments to dialog
                        Bundle args = new Bundle();
                        args.putString("expiry_time", expiryTime);
                        UserActivity act = findSelectedActivity();
                        if (act != null) {
                            args.putString("activity_id", act.getId());
                        }
                        args.putBoolean("availability", available);
                        args.putBoolean("contacts_presence", false);
                        endTimeDialog.setArguments(args);
                        endTimeDialog.show(PresenceActivityPanel.this.fragment.getParentFragmentManager().beginTransaction(), "endtimefragment");
                        // ask for a result from the dialog
                        endTimeDialog.setTargetFragment(PresenceActivityPanel.this.fragment, 1000);
                    }
                }
            });

            // Only dims the button while it is pressed. Returning false lets the event continue to
            // the click listener.
            expireButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            expireButton.setAlpha(0.5f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            expireButton.setAlpha(1f);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns null when the spinner is unbound or empty. Otherwise it returns the current item,
     * which can differ from selectedActivity after a user pick and before the cursor reloads.
     */
    private UserActivity findSelectedActivity() {
        if (activitySpinner != null && activitySpinner.getCount() > 0) {
            return (UserActivity) activitySpinner.getSelectedItem();
        }
        return null;
    }

    /**
     * False when either side is null. So when the cursor matched no configured activity, spinner
     * picks never launch an update.
     */
    private boolean differsFromSelected(UserActivity activity) {
        return activity != null && selectedActivity != null && !TextUtils.equals(activity.getId(), selectedActivity.getId());
    }

    /**
     * Registered on the application context as not exported, so broadcasts from other apps are not
     * delivered to it.
     */
    public void registerSyncReceiver() {
        ContextCompat.registerReceiver(EvrizoApplication.getInstance(), syncReceiver, new IntentFilter(
                "PRESENCE_SYNC_STATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Calling this before registering, or twice, is tolerated: the IllegalArgumentException
     * Android throws for an unknown receiver is swallowed.
     */
    public void unregisterSyncReceiver() {
        try {
            EvrizoApplication.getInstance().unregisterReceiver(syncReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered.
        }
    }

    /**
     * An empty id returns at once. Without a validated network only a toast is shown. Otherwise
     * the intent carries "set_act", "set_availability" and "forcePremappedDiversion", plus a
     * "set_timed" value. That value is the given expiry for keepPresenceFor, "nextworkingday" for
     * the next-day flag, and "never" for the indefinite flag or when all flags are false. The
     * first true flag wins.
     */
    public void launchSetPresence(AppCompatActivity activity, String activityId,
                                  boolean keepPresenceFor, boolean setPresencePresentToNextStartOfDay,
                                  boolean setPresencePresentIndefinetly, String expiryTime, boolean availability, boolean premappedDiversion) {

        if (TextUtils.isEmpty(activityId)) return;

        if (AppUtils.isNetworkValidated(activity)) {
            if (!keepPresenceFor && !setPresencePresentToNextStartOfDay && !setPresencePresentIndefinetly) {
                Intent intent = new Intent(fragment.getActivity(), MainFragmentActivity.class);
                intent.setAction(PersonalPresenceManager.updatePresenceAction);
                intent.putExtra("set_act", activityId);
                intent.putExtra("set_timed", "never");
                intent.putExtra("set_availability", availability);
                intent.putExtra("forcePremappedDiversion", premappedDiversion);
                intent.setPackage(activity.getPackageName());
                PersonalPresenceManager.getInstance().updatePresenceFromIntent(intent);
                // The progress bar stays visible until a sync-state broadcast or a diversion
                // callback hides it.
                showProgress();
            } else {
                Intent intent = new Intent(fragment.getActivity(), MainFragmentActivity.class);
                intent.setAction(PersonalPresenceManager.updatePresenceAction);
                intent.putExtra("set_act", activityId);
                intent.putExtra("set_availability", availability);
                if (keepPresenceFor) {
                    intent.putExtra("set_timed", expiryTime);
                } else if (setPresencePresentToNextStartOfDay) {
                    intent.putExtra("set_timed", "nextworkingday");
                } else if (setPresencePresentIndefinetly) {
                    intent.putExtra("set_timed", "never");
                }
                intent.putExtra("forcePremappedDiversion", premappedDiversion);
                intent.setPackage(activity.getPackageName());
                PersonalPresenceManager.getInstance().updatePresenceFromIntent(intent);
                showProgress();
            }
        } else {
            EvrizoAlertsManager.getInstance().toast(activity.getString(R.string.notification_no_network));
        }
    }

    /**
     * lastClickTime moves only on accepted clicks. With the last accepted click at 0 ms, taps at
     * 400 and 800 are rejected and a tap at 1000 is accepted, since 1000 - 0 is not below 1000.
     */
    private boolean isTooSoon() {
        long now = System.currentTimeMillis();
        if ((now - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * An inner class so that getView can read the panel's available and expiryTime fields. The
     * collapsed view shows the current presence, while each drop-down row shows that activity's
     * own enabled state.
     */
    public class ActivityAdapter extends ArrayAdapter<UserActivity> {
        /**
         * Rows with this id get no status dot and always receive a freshly inflated layout.
         */
        public final String noActivityId = "NO_ACTIVITY_SET";

        public ActivityAdapter(Context context, int textViewResourceId, Collection<UserActivity> activitities) {
            super(context, textViewResourceId);
            // The source collection is copied into a LinkedList and added to the adapter's own
            // list, so later changes to the collection do not alter the rows.
            addAll(new LinkedList<>(activitities));
        }

        /**
         * Linear search by id. It returns 0 when no item matches, so an unknown id selects the
         * first row.
         */
        public int positionOf(String activityId) {
            for (int i = 0; i < getCount(); i++) {
                UserActivity UserActivity = getItem(i);
                if (UserActivity != null) {
                    if (activityId.equals(UserActivity.getId())) {
                        return i;
                    }
                }
            }
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity activity = super.getItem(position);

            if (activity != null) {
                // A recycled view is reused except for the no-activity row, which always gets a
                // fresh inflation.
                if ((convertView == null) || noActivityId.equals(activity.getId())) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
                }
            }

            if (activity != null) {
                TextView topLine = (TextView) convertView.findViewById(R.id.text1);
                topLine.setText(activity.getName());
            }

            if (activity != null && !noActivityId.equals(activity.getId())) {
                CircleImageView circlePhoto = (CircleImageView) convertView.findViewById(R.id.image1);
                circlePhoto.setVisibility(View.VISIBLE);
                // Enabled activities get the green dot and disabled ones the red dot.
                if (activity.isEnabled()) {
                    circlePhoto.setImageResource(R.drawable.ic_presence_green);
                } else {
                    circlePhoto.setImageResource(R.drawable.ic_presence_red);
                }
            }

            // Converts 10 dp to pixels for the current screen; on a display with density 2.0 that
            // is 20 px. The value is applied to the left, top and bottom, and the existing right
            // padding is kept.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(padding, padding, convertView.getPaddingRight(), padding);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }

            TextView topLine = ((TextView) view.findViewById(R.id.text1));
            topLine.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_text_color));

            TextView bottomLine = ((TextView) view.findViewById(androidx.core.R.id.text2));
            bottomLine.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_text_color));

            UserActivity activity = super.getItem(position);

            TextView topLineText = (TextView) view.findViewById(R.id.text1);
            topLineText.setText(activity.getName());

            CircleImageView circlePhoto = (CircleImageView) view.findViewById(R.id.image1);
            circlePhoto.setVisibility(View.VISIBLE);
            // The dot reflects the panel's availability from the cursor, not the enabled flag of
            // the row's activity.
            if (available) {
                circlePhoto.setImageResource(R.drawable.ic_presence_green);
            } else {
                circlePhoto.setImageResource(R.drawable.ic_presence_red);
            }

            // The time row is hidden for "never" or an empty expiry. Otherwise the ISO UTC expiry
            // is parsed and formatted for the application's context and shown with a 150 ms
            // fade-in.
            if ("never".equals(expiryTime) || TextUtils.isEmpty(expiryTime)) {
                view.findViewById(R.id.time_layout).setAnimation(UiUtils.fadeOutAnimation(150));
                view.findViewById(R.id.time_layout).setVisibility(View.GONE);
            } else {
                bottomLine = (TextView) view.findViewById(androidx.core.R.id.text2);
                bottomLine.setVisibility(View.VISIBLE);

                String formatedDate = AppUtils.formatDateAndTime(AppUtils.parseIsoUtc(expiryTime),
                        EvrizoApplication.getInstance());
                bottomLine.setText(formatedDate);
                view.findViewById(R.id.time_layout).setAnimation(UiUtils.fadeInAnimation(150));
                view.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
            }

            return view;
        }

    }
}
