/*
 * Shows a month-by-month list of scheduled presence events, either the user's own (contactId null)
 * or a contact's, and lets users with write rights add, edit and delete them. The arrow listeners
 * move selectedMonth and selectedYear inside a window of 0 to 12 months ahead, and each change
 * reaches loadEvents through showMonth. loadEvents either shows a per-month cache that is under a
 * minute old or calls fetchEvents, whose EventsLoadCallback sorts the result and hands it to
 * displayEvents. displayEvents groups the events by day through EventDayIndex into header, event
 * and footer rows for EventAdapter. Create, update and delete requests go through
 * FuturePresenceManager, and their callbacks refetch the month on success; the edit dialog reports
 * back through onActivityResult with REQUEST_CODE. The events list is shared state: callbacks
 * replace it, removeEvent edits it in place, and row clicks search it.
 */
package app.diversion.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IllegalRoleIdException;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.presence.EventDayIndex;
import app.presence.FuturePresenceManager;
import app.presence.PresenceListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * This fragment shows a list of future scheduled events for current user or selected contact
 *
 */

public class SchedulePresenceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Keys for fragment arguments, dialog arguments and result extras. The dialog and the callers
     * must use the same strings for values to arrive.
     */
    public static String ARG_PRESENCE_ID = "PresenceId";
    /**
     * Request code passed to the dialogs through setTargetFragment; onActivityResult only acts on
     * results that carry it.
     */
    final int REQUEST_CODE = 1000;
    public static String ARG_START_DATE = "StartDate";
    public static String ARG_PRESENCE_EVENT =  "presenceEvent";
    /**
     * Joins day key, presence id and end date text in each row's tag. The click and context-menu
     * handlers split on it and read field 1 as the presence id, which holds only while the id
     * itself contains no colon.
     */
    private final String SEPARATOR = ":";
    public static String ARG_SELECTED_MONTH = "selectedMonth";
    public static String ARG_SELECTED_YEAR = "selectedYear";
    public static String ARG_CONTACT_ID = "contactId";
    public static String ARG_FUTURE_PRESENCE_RIGHTS = "futurePresenceRights";
    public static String ARG_ACTIVITY_RIGHTS = "activityRights";
    public static String ARG_ROLE_RIGHTS = "roleRights";
    public static String ARG_NOTE_RIGHTS = "noteRights";

    /**
     * Container of the month label and both arrows. It is assigned in onCreateView, so every arrow
     * and month method needs the view created first.
     */
    private View monthSelectorView;
    private RecyclerView recyclerView;
    /**
     * Events of the shown month indexed by day. displayEvents replaces it with the result of
     * EventDayIndex.buildDayIndex, and clearEventsByDay empties it before a rebuild.
     */
    private Map<Integer, ArrayList<EventDayIndex.DayEvent>> eventsByDay = new TreeMap<>();
    private SchedulePresenceDialog eventEditDialog;
    /**
     * -1 marks month and year as unset. getCurrentMonth, getCurrentYear and loadEvents fill them
     * with today's month (0 to 11) and year on first use.
     */
    private int selectedMonth = -1;
    private int selectedYear = -1;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Events of the shown month, sorted by start. EventsLoadCallback and loadEvents replace it,
     * removeEvent edits it in place, and findEventInList searches it for row clicks.
     */
    private ArrayList<PresenceEvent> events = new ArrayList<>();
    /**
     * False while a fetch is in flight. updateMenuItems keeps the current-month item disabled
     * until a load callback sets this back to true.
     */
    private boolean loadComplete = true;
    /**
     * Number of months past the current month, kept between 0 and 12 by the arrow listeners. At 0
     * the left arrow is disabled, and at 12 the right arrow is disabled.
     */
    private int monthOffset = 0;
    /**
     * Null means the user's own schedule. Otherwise every fetch, create, update and delete request
     * targets this contact, read from ARG_CONTACT_ID.
     */
    private String contactId = null;
    /**
     * Write rights read from the arguments in onCreateView. presenceWritable gates row clicks,
     * context menus and the add item; the other three flags are passed on to the dialog.
     */
    private boolean presenceWritable = true;
    private boolean activityWritable = true;
    private boolean roleWritable = true;
    private boolean noteWritable = true;
    /**
     * Limits showSyncError to one warning until onDestroy dismisses it and resets the flag.
     */
    private boolean syncAlertShown = false;
    /**
     * Created on first use in displayEvents, because its constructor reads the device's 12 or 24
     * hour setting.
     */
    private EventTimeComparator timeComparator;
    /**
     * The last menu seen in onCreateOptionsMenu or onPrepareOptionsMenu. loadEvents and
     * onCreateView pass it to updateMenuItems, which ignores a null menu.
     */
    private Menu optionsMenu;

    /**
     * Called when the user clicks on the left arrow to go to the previous month
     */
    private final View.OnClickListener leftArrowListener = new View.OnClickListener() {
        // The offset is lowered before the checks, so getMonthOffset already returns the new
        // value. Example: offset 1 becomes 0, tmpMonth 1 passes the guard, and the left arrow is
        // disabled at half alpha. From offset 3 the arrow stays enabled. Any new offset below 12
        // re-enables the right arrow.
        @Override
        public void onClick(View v) {
            int tmpMonth = SchedulePresenceFragment.this.getMonthOffset();
            monthOffset = tmpMonth - 1;
            if (tmpMonth > 0) {
                if (SchedulePresenceFragment.this.getMonthOffset() <= 0) {
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.left_arrow_image).setEnabled(false);
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.left_arrow_image).setAlpha(0.5f);
                } else {
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.left_arrow_image).setEnabled(true);
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.left_arrow_image).setAlpha(1.0f);
                }
            }
            if (SchedulePresenceFragment.this.getMonthOffset() < 12) {
                SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.right_arrow_image).setEnabled(true);
                SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.right_arrow_image).setAlpha(1.0f);
            }
            // Shifts selectedMonth and selectedYear and reloads. If this starts a fetch,
            // fetchEvents disables both arrows again until the load callback re-enables them.
            goToPreviousMonth();
        }
    };

    /**
     * Called when the user clicks on the right arrow to go to next month
     */
    private final View.OnClickListener rightArrowListener = new View.OnClickListener() {
        // The offset is raised first, so getMonthOffset returns the new value. Example: offset 11
        // becomes 12, so the right arrow is disabled at half alpha and no later month can be
        // reached. Any new offset above 0 re-enables the left arrow.
        @Override
        public void onClick(View v) {
            int tmpMonth = SchedulePresenceFragment.this.getMonthOffset();
            monthOffset = tmpMonth + 1;
            if (tmpMonth < 12) {
                if (SchedulePresenceFragment.this.getMonthOffset() >= 12) {
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.right_arrow_image).setEnabled(false);
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.right_arrow_image).setAlpha(0.5f);
                } else {
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.right_arrow_image).setEnabled(true);
                    SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.right_arrow_image).setAlpha(1.0f);
                }
            }
            if (SchedulePresenceFragment.this.getMonthOffset() > 0) {
                SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.left_arrow_image).setEnabled(true);
                SchedulePresenceFragment.this.getMonthSelectorView().findViewById(R.id.left_arrow_image).setAlpha(1.0f);
            }
            // Moves one month forward; December wraps to January of the next year before the
            // reload.
            goToNextMonth();
        }
    };

    /**
     * Formats a UTC ISO date time into a date in the format yyyy-mm-dd
     */
    private String formatIsoDate(String dateUtc) {
        // Returns an empty string when the text does not parse, and displayEvents treats that as
        // no timestamp. The fields come from a Calendar in the default time zone, so the local day
        // is shown. Example: month index 2 and day 5 give the year followed by -03-05, because
        // single-digit months and days are padded with a zero.
        Date date = AppUtils.parseIsoUtc(dateUtc);
        if (date == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        String text = year + "-";
        if (month < 10) {
            text += "0" + month + "-";
        } else {
            text += month + "-";
        }
        if (day < 10) {
            text += "0" + day;
        } else {
            text += day;
        }
        return text;
    }

    /**
     * Displays sync error message via system alert
     */
    private void showSyncError(String message) {
        // Posts at most one warning, keyed by the class name so that dismissSyncAlert and
        // onDestroy can remove it. While the flag is set, later messages are dropped even if their
        // text differs.
        if (!syncAlertShown) {
            EvrizoAlertsManager.getInstance().addWarning((SchedulePresenceFragment.class.getName()),
                    message, true);
            syncAlertShown = true;
        }
    }

    /**
     *
     * Callback for creating a scheduled event
     */
    private class CreateCallback implements PresenceListener {
        /**
         * Keeps the created event so that onSuccess can pass it to onEventAdded. onEvent and
         * onEvents do nothing here; only onSuccess and onError react.
         */
        private final PresenceEvent event;

        CreateCallback(PresenceEvent event) {
            this.event = event;
        }

        @Override
        public void onEvent(PresenceEvent event) {

        }

        @Override
        public void onEvents(ArrayList<PresenceEvent> events) {

        }

        @Override
        public void onError(int code, String message) {
            // Returns early when the fragment is detached, because getString and the activity cast
            // need an attached activity. Code 0 appends a newline and the no-network text; any
            // other code is shown as its number, so 500 gives "500".
            if (SchedulePresenceFragment.this.getActivity() == null) return;
            ((MainFragmentActivity) SchedulePresenceFragment.this.getActivity()).setProgressVisible(false);

            EvrizoAlertsManager.getInstance().toast(getString(R.string.add_schedule_event_error, code == 0 ? "\n" + getString(R.string.notification_no_network) : "" + code));
        }

        @Override
        public void onSuccess() { fetchEvents(true);
            // The refetch starts first, which reloads the month from the server, writes the cache
            // and hides the progress shown by onActivityResult. onEventAdded then calls
            // hasFutureSchedules.
            onEventAdded(event);
        }
    }

    /**
     * Handles update results the same way CreateCallback handles creates. Success refetches the
     * month and passes the event to onEventAdded; failure hides progress and shows the add-error
     * toast with the code.
     */
    private class UpdateCallback implements PresenceListener {
        PresenceEvent event;
        UpdateCallback(PresenceEvent event) {
            this.event = event;
        }
        @Override
        public void onEvent(PresenceEvent event) {

        }

        @Override
        public void onEvents(ArrayList<PresenceEvent> events) {

        }

        @Override
        public void onError(int code, String message) {
            if (SchedulePresenceFragment.this.getActivity() == null) return;
            ((MainFragmentActivity) SchedulePresenceFragment.this.getActivity()).setProgressVisible(false);
            EvrizoAlertsManager.getInstance().toast(getString(R.string.add_schedule_event_error, code == 0 ? "\n" + getString(R.string.notification_no_network) : "" + code));
        }

        @Override
        public void onSuccess() {
            fetchEvents(true);
            onEventAdded(event);
        }
    }

    /**
     * Sends a request to create a scheduled event
     */
    private void createEvent(PresenceEvent event) {
        // Own events go through setOwnPresence, and a contact's through setPresence with
        // contactId. Both report to CreateCallback, and the caller, onActivityResult, has already
        // shown progress.
        if (contactId == null) {
            //Setting own presence
            FuturePresenceManager.getInstance().setOwnPresence(event,
                    new CreateCallback(event));
        } else {
            FuturePresenceManager.getInstance().setPresence(event, contactId,
                    new CreateCallback(event));

        }

    }

    /**
     * Displays the specified month and year
     * @param month (Values 0 thru 11 for JANUARY through DECEMBER)
     */
    private void showMonth(int month, int year) {
        // The month is stored before loadEvents reads it. The label indexes the locale's full
        // month names, so month must be 0 to 11; for example, month 2 shows the third month name
        // followed by the year.
        setSelectedMonth(month, year);
        String monthText = DateFormatSymbols.getInstance().getMonths()[month] + " " + year;
        ((TextView) monthSelectorView.findViewById(R.id.month_name_textview)).setText(monthText);
        loadEvents(false);
    }

    private void onEventAdded(PresenceEvent event) {
        // Does nothing when detached or when given null, as removeEvent passes if no entry
        // matched. Otherwise it calls FuturePresenceManager.hasFutureSchedules with the activity.
        if (getActivity() == null) return;
        if (event == null)
            return;
        FuturePresenceManager futurePresenceManager = FuturePresenceManager.getInstance();
        futurePresenceManager.hasFutureSchedules(getActivity());
    }

    /**
     * Removes the scheduled events with the specified presenceId and source.
     */
    private void removeEvent(final String presenceId, String source) {
        // Updates the screen before the server answers: matching entries are removed and the list
        // redrawn, and then the delete request is sent. DeleteCallback refetches the month on
        // success.
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(true);
        }
        PresenceEvent foundEvent = null;
        // Removes every entry with the id, such as several occurrences that share it. The i--
        // rechecks the element that shifted into slot i. foundEvent ends as the last match, or
        // null when nothing matched.
        for (int i = 0 ; i < events.size(); i++) {
            if (events.get(i).getPresenceId().equals(presenceId)) {
                foundEvent = events.get(i);
                events.remove(i);
                i--;
            }
        }
        onEventAdded(foundEvent);
        clearEventsByDay();
        displayEvents(events);
        // The source is whatever the caller chose: from confirmDelete it is empty for internal
        // events and the start date otherwise; from onActivityResult it is the dialog's start
        // date.
        if (contactId == null) {
            //deleting own presence
            FuturePresenceManager.getInstance().deletePresenceForUser(presenceId, source,
                    new DeleteCallback());
        } else {
            FuturePresenceManager.getInstance().deletePresenceEvent(contactId, presenceId, source,
                    new DeleteCallback());

        }
    }

    /**
     * Sends the whole event under its own presence id. Own events use updateOwnPresence and a
     * contact's use updatePresence; both report to UpdateCallback.
     */
    private void updateEvent(PresenceEvent event) {
        if (contactId == null) {
            //Setting own presence
            FuturePresenceManager.getInstance().updateOwnPresence(event.getPresenceId(), event, new UpdateCallback(event));
        } else {
            FuturePresenceManager.getInstance().updatePresence(contactId, event.getPresenceId(), event, new UpdateCallback(event));

        }

    }

    /**
     * A PresenceListener that will handle the DELETE request
     */
    private class DeleteCallback implements PresenceListener {
        /**
         * Success refetches the month, so the server state replaces the local removal. Failure
         * only hides progress and shows a toast, so the removed rows stay off the list until the
         * next load.
         */
        @Override
        public void onEvent(PresenceEvent event) {

        }

        @Override
        public void onEvents(ArrayList<PresenceEvent> events) {

        }


        @Override
        public void onSuccess() {
            //Fetch latest events
            fetchEvents(true);
        }

        @Override
        public void onError(int code, String message) {
            if (SchedulePresenceFragment.this.getActivity() != null) {
                ((MainFragmentActivity) SchedulePresenceFragment.this.getActivity()).setProgressVisible(false);
                EvrizoAlertsManager.getInstance().toast(getString(R.string.delete_schedule_event_error, code == 0 ? "\n" + getString(R.string.notification_no_network) : "" + code));
            }
        }
    }


    /**
     * Fetches events for the selected month
     */
    private void fetchEvents(boolean saveToCache) {
        // The cache key is the MD5 of month and year joined as text. For example, month 2 with
        // year Y hashes "2" followed by Y, the same key that loadEvents reads. The arrows stay
        // disabled and loadComplete false until EventsLoadCallback reports back.
        final String key = AppUtils.md5("" + selectedMonth + selectedYear) ;

        setArrowsEnabled(false);
        loadComplete = false;

        // Own events are fetched and cached under the key. For a contact no key is passed, and the
        // callback is always built with true, so the day index is cleared whatever saveToCache
        // says.
        if (contactId == null) {
            FuturePresenceManager.getInstance().fetchAndCacheEvents(getMonthStartDate(selectedMonth, selectedYear), getMonthEndDate(selectedMonth, selectedYear),
                    true, key, new EventsLoadCallback(saveToCache), this.getActivity());
        } else {
            FuturePresenceManager.getInstance().fetchPresenceEvents(contactId, getMonthStartDate(selectedMonth, selectedYear), getMonthEndDate(selectedMonth, selectedYear),
                    true, new EventsLoadCallback(true), this.getActivity());
        }
    }

    /**
     * Loads scheduled events and updates the view. Own events cached less than a minute ago are shown from the cache,
     * otherwise (or if saveToCache is true) they are fetched from the server.
     */
    private void loadEvents(boolean saveToCache) {
        // refreshDone starts true and means the cache alone is enough. Every reason below to go to
        // the server sets it to false.
        boolean refreshDone = true;
        if (selectedMonth == -1) {
            selectedMonth = getCurrentMonth();
        }
        if (selectedYear == -1) {
            selectedYear = getCurrentYear();
        }
        final String key = AppUtils.md5("" + selectedMonth + selectedYear) ;
        // A contact's schedule and a forced refresh always go to the server; only own events can
        // come from the cache.
        if (TextUtils.isEmpty(key) || contactId != null || saveToCache) {
            refreshDone = false;
        }
        if (refreshDone && events != null) {
            events.clear();
        }
        if (refreshDone && getActivity() != null) {
            // The cast expects loadCachedEvents to return an ArrayList. A null result fails the
            // check below and is replaced with a new list before use.
            events = (ArrayList<PresenceEvent>) FuturePresenceManager.getInstance().loadCachedEvents(this.getActivity(), key);
            Date lastUpdated = FuturePresenceManager.getInstance().getCacheDate(this.getActivity(), key);
            if (lastUpdated != null) {
                Date currentDate = Calendar.getInstance().getTime();
                // Example: a cache written 45 seconds ago holding 3 events is shown as it is. If
                // it was written 61 seconds ago, holds no events or has no cache date, a fetch
                // starts instead.
                long diff = currentDate.getTime() - lastUpdated.getTime();
                long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                if (differenceInSeconds > 60 || events == null || events.size() == 0) {
                    //Cached value is over 1 min old or there is no events in cache
                    refreshDone = false;
                }
            } else {
                refreshDone = false;
            }
        } else {
            refreshDone = false;
        }
        if (!refreshDone) {
            // Starts from an empty list, so clicks during the fetch cannot find events of another
            // month. Progress stays visible until displayEvents or onError hides it.
            events = new ArrayList<>();
            fetchEvents(true);
            if (getActivity() != null)
                ((MainFragmentActivity) getActivity()).setProgressVisible(true);

        } else {
            int count = events.size();
            // Cached events are sorted here; server results are sorted in EventsLoadCallback.
            events.sort(new EventStartComparator());
            clearEventsByDay();
            displayEvents(events);
        }
        // Menu state follows loadComplete, which fetchEvents has just set to false on the fetch
        // path.
        updateMenuItems(optionsMenu);
    }

    /**
     * If the selected month is not the actual current month, goes to the current month.
     */
    private void goToCurrentMonth() {
        // Jumps back to today's month, reloads it, and resets the offset and arrows to their
        // offset-0 state. When today's month is already shown, nothing happens.
        if (!isCurrentMonth()) {
            showMonth(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
            monthOffset = 0;
            monthSelectorView.findViewById(R.id.left_arrow_image).setEnabled(false);
            monthSelectorView.findViewById(R.id.left_arrow_image).setAlpha(0.5f);
            monthSelectorView.findViewById(R.id.right_arrow_image).setEnabled(true);
            monthSelectorView.findViewById(R.id.right_arrow_image).setAlpha(1.0f);
        }
    }

    /**
     * Clears display for current events data.
     */
    private void clearEventsByDay() {
        if (eventsByDay != null)
            eventsByDay.clear();
    }

    /**
     * Removes system alert for failed sync
     */
    private void dismissSyncAlert() {
        // Uses the same class-name key as showSyncError. syncAlertShown stays set, so no new
        // warning appears until onDestroy resets it.
        EvrizoAlertsManager.getInstance().dismiss(SchedulePresenceFragment.class.getName());
    }

    /**
     * Builds the display for the specified list of PresenceEvent items
     * @param eventList list of presence events to be displayed
     */
    private void displayEvents(List<PresenceEvent> eventList) {
        // Returns early when detached, because the day index and the strings need the activity.
        // Each call builds a new row list of a HeaderItem per day followed by that day's
        // DayEvents, adds one FooterItem if any row exists, and sets a new adapter.
        if (getActivity() == null) return;
        ArrayList<Object> rows = new ArrayList<>();
        // The cast relies on callers passing an ArrayList, as every call in this class does.
        eventsByDay = EventDayIndex.getInstance().buildDayIndex((ArrayList<PresenceEvent>) eventList, getActivity(), selectedMonth, selectedYear);
        if (eventsByDay != null && eventsByDay.size() > 0) {
            for (Map.Entry<Integer, ArrayList<EventDayIndex.DayEvent>> entry : eventsByDay.entrySet()) {
                //Insert all events under a day
                final ArrayList<EventDayIndex.DayEvent> dayEvents = entry.getValue();
                // Days without events get no header.
                if (dayEvents == null || dayEvents.size() == 0)
                    continue;
                if (timeComparator == null)
                    timeComparator = new EventTimeComparator();
                // Orders the day's events by displayed start time; later days of a multi-day event
                // sort by the midnight text.
                dayEvents.sort(timeComparator);
                // The header is built from the first event after sorting. For today it starts with
                // the upper-cased today label and " - ", followed by the day label.
                EventDayIndex.DayEvent dayEvent = dayEvents.get(0);
                String headerText = "";
                if (dayEvent.isToday)
                    headerText += getString(R.string.today).toUpperCase(Locale.getDefault()) + " - ";
                headerText += dayEvent.dayLabel;
                HeaderItem header = new HeaderItem();
                header.title = headerText;
                rows.add(header);
                for (EventDayIndex.DayEvent event : dayEvents) {
                    final String presenceId = event.id;
                    // Example: day key 14 and id abc give "14:abc:" followed by the end date text.
                    // onClick and onCreateContextMenu read field 1 back as the id.
                    final String dateText = entry.getKey() + SEPARATOR + presenceId + SEPARATOR + event.endDateText;
                    event.extra = dateText;
                    rows.add(event);
                }
            }
            // Progress is hidden on both branches. The empty view is shown only when the index is
            // null or empty.
            if (getActivity() != null)
                ((MainFragmentActivity) getActivity()).setProgressVisible(false);
            if (getView() != null) 
                getView().findViewById(R.id.empty).setVisibility(View.INVISIBLE);
        } else {
            if (getActivity() != null)
                ((MainFragmentActivity) getActivity()).setProgressVisible(false);
            if (getView() != null)
                getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
        if (rows.size() > 0) {
            FooterItem footer = new FooterItem();
            rows.add(footer);
        }
        EventAdapter adapter = new EventAdapter(rows);
        recyclerView.setAdapter(adapter);
        // A non-empty status is matched against the ExchangeSyncStatus names. Failed shows the
        // failed warning. Cached-only adds the last sync day from formatIsoDate, or falls back to
        // the failed text when that date is missing or does not parse. Any other value dismisses
        // the warning, and an empty status leaves the alert as it is.
        String status = FuturePresenceManager.getInstance().getUserId();
        String lastSyncDateText = FuturePresenceManager.getInstance().getUserEmail();
        if (!TextUtils.isEmpty(status)) {
            if (FuturePresenceManager.ExchangeSyncStatus.ExchangeSyncFailed.equalsName(status)) {
                //Show error message
                showSyncError(getString(R.string.external_events_sync_failed_error));
            } else if (FuturePresenceManager.ExchangeSyncStatus.ExchangeSyncCachedEventsOnly.equalsName(status)) {
                //Show error and timestamp from lastSyncDate
                String lastSyncDate = "";
                if (!TextUtils.isEmpty(lastSyncDateText)) {
                    lastSyncDate = formatIsoDate(lastSyncDateText);
                }
                if (!TextUtils.isEmpty(lastSyncDate))
                    showSyncError(getString(R.string.external_events_sync_cached_only_error) + " " + lastSyncDate);
                else
                    showSyncError(getString(R.string.external_events_sync_failed_error));
            } else {
                this.dismissSyncAlert();
            }
        }
    }

    /**
     * Enables or disables the month arrows depending on the specified enabled parameter value
     */
    private void setArrowsEnabled(boolean enabled) {
        // The left arrow changes only above offset 0 and the right arrow only below 12. An arrow
        // at the edge of the window therefore stays disabled when a load re-enables the other one.
        // Half alpha marks a disabled arrow.
        if (monthOffset > 0) {
            monthSelectorView.findViewById(R.id.left_arrow_image).setEnabled(enabled);
            if (enabled)
                monthSelectorView.findViewById(R.id.left_arrow_image).setAlpha(1.0f);
            else
                monthSelectorView.findViewById(R.id.left_arrow_image).setAlpha(0.5f);
        } 
        if (monthOffset < 12) {
            monthSelectorView.findViewById(R.id.right_arrow_image).setEnabled(enabled);
            if (enabled)
                monthSelectorView.findViewById(R.id.right_arrow_image).setAlpha(1.0f);
            else
                monthSelectorView.findViewById(R.id.right_arrow_image).setAlpha(0.5f);
        }
    }

    /**
     * Enable or disable menu item depending on the completion of pulling event data
     */
    private void updateMenuItems(Menu menu) {
        //Make sure the items' enable/disables states match the loadComplete flag
        if (menu != null && menu.size() > 0) {
            // Only the first item is changed, and only if it is the current-month item. It is
            // enabled at full alpha when no load is pending and a month other than today's is
            // shown; otherwise it is disabled at alpha 128 of 255.
            if (loadComplete) {
                if (isCurrentMonth()) {
                    if (menu.getItem(0).getItemId() == R.id.menu_current_month) {
                        menu.getItem(0).setEnabled(false);
                        menu.getItem(0).getIcon().setAlpha(128);
                    }
                } else {
                    if (menu.getItem(0).getItemId() == R.id.menu_current_month) {
                        menu.getItem(0).setEnabled(true);
                        menu.getItem(0).getIcon().setAlpha(255);
                    }
                }
            } else {
                if (menu.getItem(0).getItemId() == R.id.menu_current_month) {
                    menu.getItem(0).setEnabled(false);
                    menu.getItem(0).getIcon().setAlpha(128);
                }
            }
        }
    }

    /**
     * Asks for user confirmation for deleting the specified scheduled event data
     * @param event data about the event to delete
     */
    private void confirmDelete(PresenceEvent event) {
        // Example: an event named Stand-up gives the confirmation text followed by "
        // \"Stand-up\"?"; an event with an empty name gets only "?" appended.
        String title = getString(R.string.schedule_presence_delete_confirmation);
        if (!TextUtils.isEmpty(event.getName()))
            title = title + " \"" + event.getName() + "\"?";
        else
            title = title + "?";
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setMessage(title)
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String source;
                        // Non-internal events send their start date as the source and internal
                        // events an empty string. Upper-casing in Locale.US keeps the match
                        // independent of the device locale.
                        if (!event.getSource().toUpperCase(Locale.US).equals("INTERNAL"))
                            source = event.getDtStart();
                        else
                            source = "";
                        removeEvent(event.getPresenceId(), source);
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Creates and shows the dialog for editing an existing event
     */
    private void openEditDialog(PresenceEvent event) {
        // A null event opens the dialog without arguments. The dialog returns its result to
        // onActivityResult through the target fragment and REQUEST_CODE.
        eventEditDialog = new SchedulePresenceDialog();
        if (event != null) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_PRESENCE_EVENT, event);
            args.putBoolean(ARG_ACTIVITY_RIGHTS, activityWritable);
            args.putBoolean(ARG_ROLE_RIGHTS, roleWritable);
            args.putBoolean(ARG_NOTE_RIGHTS, noteWritable);
            eventEditDialog.setArguments(args);
        }
        eventEditDialog.show(getParentFragmentManager(), "add");

        eventEditDialog.setTargetFragment(this, REQUEST_CODE);
    }

    /**
     * Parent layout view for a month selector view which shows the currently selected month and year
     * @return parent layout view for a month selector view
     */
    private View getMonthSelectorView() {
        return monthSelectorView;
    }

    /**
     *
     * Callback for listening to events information from the server
     */
    private class EventsLoadCallback implements PresenceListener {
        /**
         * refreshAfterLoad decides whether onEvents clears the day index before redrawing. Each of
         * the four callbacks re-enables the arrows and sets loadComplete, so any delivered result
         * unlocks the month selector.
         */
        boolean refreshAfterLoad;
        public EventsLoadCallback(boolean refresh) {
            this.refreshAfterLoad = refresh;
        }
        @Override
        public void onEvent(PresenceEvent event) {
            setArrowsEnabled(true);
            loadComplete = true;
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onEvents(ArrayList<PresenceEvent> events) {
            // Results are sorted by start and copied into a new list held by the fragment. A null
            // or empty result gives an empty list, and displayEvents then shows the empty view.
            if (events != null && events.size() > 0) {
                events.sort(new EventStartComparator());
                SchedulePresenceFragment.this.events = new ArrayList<>(events);
            } else {
                SchedulePresenceFragment.this.events = new ArrayList<>();
            }
            if (refreshAfterLoad)
                clearEventsByDay();
            // getEvents returns the list just stored above.
            displayEvents(getEvents());
            setArrowsEnabled(true);
            loadComplete = true;
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onSuccess() {
            setArrowsEnabled(true);
            loadComplete = true;
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onError(int code, String message) {
            if (getActivity() != null)
                ((MainFragmentActivity) getActivity()).setProgressVisible(false);
            // After a failed fetch the events already shown stay on screen; only when there are
            // none is the index cleared and the empty view shown.
            if (getEvents() == null || getEvents().size() == 0) {
                clearEventsByDay();
                if (getView() != null) {
                    getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
            }
            if (getActivity() != null) {
                EvrizoAlertsManager.getInstance().toast(getString(R.string.get_schedule_events_list_error,
                        code == 0 ? "\n" + getString(R.string.notification_no_network) : "" + code));
                getActivity().invalidateOptionsMenu();
            }
            setArrowsEnabled(true);
            loadComplete = true;

        }
    }

    /**
     * Returns the live field rather than a copy; load callbacks replace it with a new list.
     */
    ArrayList<PresenceEvent> getEvents() {
        return events;
    }

    int getMonthOffset() {
        return monthOffset;
    }

    SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Orders events by start time parsed from their UTC ISO text, earliest first. Both starts are
     * expected to parse, because compareTo is called on the parsed values directly.
     */
    private static class EventStartComparator implements Comparator<PresenceEvent> {
        @Override
        public int compare(PresenceEvent event1, PresenceEvent otherEvent) {
            Date event1Date = AppUtils.parseIsoUtc(event1.getDtStart());
            Date event2Date = AppUtils.parseIsoUtc(otherEvent.getDtStart());
            return event1Date.compareTo(event2Date);
        }

    }

    /**
     * Compares displayed start times of events on the same day. The pattern follows the device's
     * 24-hour setting: kk:mm with hours 1 to 24, or h:mm aa. The time texts have to match that
     * pattern to be ordered.
     */
    public static class EventTimeComparator implements Comparator<EventDayIndex.DayEvent> {
        private final SimpleDateFormat timeFormat;

        public EventTimeComparator() {
            // Reads the setting from the application context, so the comparator can be built
            // without a fragment.
            Context context = EvrizoApplication.getInstance();
            boolean use24Hours = DateFormat.is24HourFormat(context);
            if (use24Hours) {
                //Use 24 hours format
                timeFormat = new SimpleDateFormat("kk:mm", Locale.getDefault());
            } else {
                //Use 12 hours format
                timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
            }
        }

        @Override
        public int compare(EventDayIndex.DayEvent event1, EventDayIndex.DayEvent event2) {
            String time1 = event1.startText;
            // A multi-day event uses its own start time only on its first day; on later days it
            // counts from the midnight text, as bindEventItem also displays it.
            if (event1.multiDay) {
                //Find out if start date is equal to current date
                if (event1.isFirstDay)
                    time1 = event1.startText;
                else
                    time1 = AppUtils.getMidnightTimeText();
            }
            String time2 = event2.startText;
            if (event2.multiDay) {
                //Find out if start date is equal to current date
                if (event2.isFirstDay)
                    time2 = event2.startText;
                else
                    time2 = AppUtils.getMidnightTimeText();
            }
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = timeFormat.parse(time1);
            } catch (ParseException ignored) {

            }
            try {
                date2 = timeFormat.parse(time2);
            } catch (ParseException ignored) {

            }
            // The parsed values hold only a time of day, so events are compared by clock time. If
            // either text fails to parse, the pair counts as equal, and List.sort, being stable,
            // keeps their order.
            if (date1 != null && date2 != null)
                return date1.compareTo(date2);
            return 0;
        }
    }

    /**
     * Row marker for a day header; displayEvents sets its title.
     */
    public static class HeaderItem {
        public String title;
    }
    /**
     * Row marker for the single footer row that ends a non-empty list.
     */
    public static class FooterItem {
    }

    /**
     *
     * An adapter that binds the data for the day headers, scheduled presence items and the footer
     */
    public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View types that getItemViewType returns for the three row classes in items.
         */
        private final int TYPE_HEADER = 0;
        private final int TYPE_EVENT = 1;
        private final int TYPE_FOOTER = 2;
        /**
         * Headers, DayEvents and the footer in display order, used as given.
         */
        private final ArrayList<Object> items;
        public EventAdapter(ArrayList<Object> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof EventDayIndex.DayEvent) {
                return TYPE_EVENT;
            } else if (items.get(position) instanceof HeaderItem) {
                return TYPE_HEADER;
            } else if (items.get(position) instanceof FooterItem) {
                return TYPE_FOOTER;
            }
            return -1;
        }

        /**
         * Binds the event data from an EventDayIndex.DayEvent instance
         */
        public void bindEventItem(EventViewHolder holder, EventDayIndex.DayEvent event) {
            // With a null event all binding is skipped, but the tag copy at the end still runs.
            if (event != null) {
                // For events with hasSubject the activity is looked up by the organizer id. The
                // icon is green when the activity exists and is enabled, and red when it is
                // disabled or missing or the id is rejected; a rejected id prints the exception
                // and leaves the name empty.
                if (event.hasSubject) {
                    boolean isAvailable = false;
                    String activityName = "";
                    try {
                        UserActivity activity = UserConfigManager.getInstance().getActivity(event.organizer);
                        if (activity != null) {
                            activityName = activity.getName();
                            isAvailable = activity.isEnabled();
                        }
                    } catch (IllegalActivityIdException e) {
                        e.printStackTrace();
                    }
                    //Show activity
                    if (isAvailable) {
                        holder.presenceIconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(SchedulePresenceFragment.this.requireContext(), R.drawable.ic_presence_green));
                    } else {
                        holder.presenceIconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(SchedulePresenceFragment.this.requireContext(), R.drawable.ic_presence_red));
                    }
                    holder.activityValueView.setText(activityName);
                    holder.activityValueView.setVisibility(View.VISIBLE);
                    holder.presenceIconView.setVisibility(View.VISIBLE);
                } else { //No subject
                    holder.presenceIconView.setVisibility(View.GONE);
                    holder.activityValueView.setVisibility(View.GONE);
                }

                // An empty subject falls back to the unnamed-event text.
                if (!TextUtils.isEmpty(event.subject)) {
                    holder.activityNameView.setText(event.subject);
                } else {
                    holder.activityNameView.setText(getString(R.string.schedule_unnamed_event));
                }
                // type is used as a role id. An unknown role shows an empty but visible role line.
                if (!TextUtils.isEmpty(event.type)) {
                    String roleName = "";
                    try {
                        Role role = UserConfigManager.getInstance().getRoleById(event.type);
                        if (role != null)
                            roleName = role.getName();
                    } catch (IllegalRoleIdException e) {
                        e.printStackTrace();
                    }
                    holder.roleValueView.setText(roleName);
                    holder.roleValueView.setVisibility(View.VISIBLE);
                } else {
                    holder.roleValueView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(event.category)) {
                    holder.noteView.setText(event.category);
                    holder.noteView.setVisibility(View.VISIBLE);
                } else
                    holder.noteView.setVisibility(View.GONE);
                // For a multi-day event the first day shows start time, end time and end date. The
                // last day starts at the midnight text and has no end date. Middle days show the
                // all-day label with end time and end date.
                if (event.multiDay) {
                    if (event.isFirstDay) {
                        holder.startTimeView.setVisibility(View.VISIBLE);
                        holder.startTimeView.setText(event.startText);
                        holder.endTimeView.setText(event.endText);
                        holder.endTimeView.setVisibility(View.VISIBLE);
                        holder.endDateView.setText(event.endDateText);
                        holder.endDateView.setVisibility(View.VISIBLE);
                    } else if (event.isLastDay) {
                        holder.startTimeView.setText(AppUtils.getMidnightTimeText());
                        holder.endTimeView.setText(event.endText);
                        holder.startTimeView.setVisibility(View.VISIBLE);

                        holder.endTimeView.setVisibility(View.VISIBLE);
                        holder.endDateView.setVisibility(View.GONE);
                        holder.allDayView.setVisibility(View.GONE);
                    } else {
                        holder.startTimeView.setVisibility(View.GONE);
                        holder.allDayView.setVisibility(View.VISIBLE);
                        holder.endTimeView.setText(event.endText);
                        holder.endDateView.setText(event.endDateText);
                        holder.endDateView.setVisibility(View.VISIBLE);
                        holder.endTimeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For a single-day event, all-day events hide the times and timed events show
                    // start and end.
                    if (event.allDay) {
                        holder.allDayView.setVisibility(View.VISIBLE);
                        holder.endDateView.setVisibility(View.GONE);
                        holder.endTimeView.setVisibility(View.GONE);
                        holder.startTimeView.setVisibility(View.GONE);
                    } else {
                        holder.startTimeView.setText(event.startText);
                        holder.endTimeView.setText(event.endText);
                        holder.startTimeView.setVisibility(View.VISIBLE);
                        holder.endTimeView.setVisibility(View.VISIBLE);
                    }
                }
                // External events show only the exchange icon. Other events show the recurrence
                // icon when hasLocation is set.
                if (event.isExternal) {
                    holder.exchangeIconView.setVisibility(View.VISIBLE);
                    holder.recurrenceIconView.setVisibility(View.GONE);
                } else {
                    holder.exchangeIconView.setVisibility(View.GONE);
                    if (event.hasLocation) {
                        holder.recurrenceIconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.recurrenceIconView.setVisibility(View.GONE);
                    }
                }
            }
            // The context-menu view gets the row's tag only when presence is writable, as with the
            // listeners set in EventViewHolder.
            if (isPresenceWritable()) {
                holder.itemView.findViewById(R.id.context_menues).setTag(holder.itemView.getTag());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    HeaderItem item = (HeaderItem) items.get(position);
                    headerViewHolder.getTitleView().setText(item.title);
                    break;
                case TYPE_FOOTER:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    break;
                default: {
                        EventViewHolder eventViewHolder = (EventViewHolder) holder;
                        EventDayIndex.DayEvent event = (EventDayIndex.DayEvent) items.get(position);
                        // Both tags are set before bindEventItem, which copies the first onto the
                        // context-menu view. The second holds the start date text that
                        // findEventInList uses to tell apart entries that share an id.
                        eventViewHolder.itemView.setTag(event.extra);
                        eventViewHolder.itemView.setTag(R.id.SchedulePreseceTag, event.startDateText);
                        bindEventItem(eventViewHolder, event);
                        break;
                    }
            }
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates one layout per view type without attaching it to the parent, because
            // RecyclerView adds the view itself.
            RecyclerView.ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case TYPE_HEADER:
                    View rootView = inflater.inflate(R.layout.schedule_presence_item_header, parent, false);
                    holder = new HeaderViewHolder(rootView);
                    break;
                case TYPE_FOOTER:
                    View footerView = inflater.inflate(R.layout.rounded_list_footer, parent, false);
                    holder = new FooterViewHolder(footerView);
                    break;
                default:
                    View eventRow = inflater.inflate(R.layout.schedule_presence_row, parent, false);
                    holder = new EventViewHolder(eventRow);
                    break;
            }
            return holder;
        }

        /**
         * View holder for a section header
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                // The header layout reuses the month_name_textview id for its title.
                titleView = itemView.findViewById(R.id.month_name_textview);
            }
            /**
             * Returns the reference to the title view of the header
             * @return reference to the title view of the header
             */
            public TextView getTitleView() {
                return titleView;
            }
        }

        /**
         *
         * View Holder for footer.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * View Holder for an event row in a month
         */
        public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            TextView activityNameView;
            TextView activityValueView;
            TextView roleValueView;
            TextView noteView;
            TextView startTimeView;
            TextView endTimeView;
            TextView allDayView;
            TextView endDateView;
            CircleImageView presenceIconView;
            ImageView recurrenceIconView;
            ImageView exchangeIconView;

            public EventViewHolder(View itemView) {
                super(itemView);
                activityNameView = itemView.findViewById(R.id.activity_name_textview);
                activityValueView = itemView.findViewById(R.id.activity_value_textview);
                roleValueView = itemView.findViewById(R.id.role_value_textview);
                noteView = itemView.findViewById(R.id.note_textview);
                startTimeView = itemView.findViewById(R.id.start_time_textview);
                endTimeView = itemView.findViewById(R.id.end_time_textview);
                allDayView = itemView.findViewById(R.id.all_day_textview);
                endDateView = itemView.findViewById(R.id.end_date_textview);
                presenceIconView = itemView.findViewById(R.id.presence_icon);
                recurrenceIconView = itemView.findViewById(R.id.recurrence_imageview);
                exchangeIconView = itemView.findViewById(R.id.exchange_imageview);
                // Listeners are attached only when presence is writable, so read-only lists have
                // no path to edit or delete.
                if (isPresenceWritable()) {
                    itemView.setOnClickListener(this);
                    itemView.setOnCreateContextMenuListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                // Field 1 of the tag is the presence id, and the second tag is the start date used
                // to pick the right entry. Only internal events open the editor; clicks on other
                // events do nothing.
                final String eventId = v.getTag().toString().split(SEPARATOR)[1];
                final String startDateText = (String) v.getTag(R.id.SchedulePreseceTag);
                if (!TextUtils.isEmpty(eventId)) {
                    PresenceEvent foundEvent = findEventInList(eventId, startDateText);
                    if (foundEvent != null && "INTERNAL".equals(foundEvent.getSource().toUpperCase(Locale.US))) {
                        openEditDialog(foundEvent);
                    }
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // If no matching event is found, the menu gets no items. Each item carries the
                // event in its Intent, and onContextItemSelected reads it back from there.
                final String eventId = v.getTag().toString().split(SEPARATOR)[1];
                final String startDateText = (String) v.getTag(R.id.SchedulePreseceTag);
                PresenceEvent foundEvent = findEventInList(eventId, startDateText);
                if (foundEvent == null)
                    return ;
                menu.setHeaderTitle(TextUtils.isEmpty(foundEvent.getName()) ? SchedulePresenceFragment.this.getString(R.string.schedule_unnamed_event) : foundEvent.getName());
                Intent data = new Intent();
                data.putExtra(ARG_PRESENCE_EVENT,
                        foundEvent);
                if (foundEvent.getSource().toUpperCase(Locale.US).equals("INTERNAL")) {
                    // Item ids: 102 is edit, for internal events only; 100 is delete-all for
                    // events with a recurrence; 104 deletes a single event. Both delete ids lead
                    // to the same confirmation.
                    menu.add(0,
                                    102,
                                    0,
                                    R.string.schedule_item_menu_edit)
                            .setIntent(data);
                }
                if (foundEvent.getRecurrence() != null) {
                    menu.add(0, 100, 1, R.string.schedule_item_menu_delete_all).setIntent(data);
                } else {
                    menu.add(0, 104, 1, R.string.schedule_item_menu_delete).setIntent(data);
                }
            }
        }
    }

    /**
     * Returns the presence event with the specified ID and start date or null if not found.
     * Internal events are matched on the ID alone.
     * @return the presence event with the specified ID or null if not found
     */
    private PresenceEvent findEventInList(String presenceId, String startDateText) {
        // Internal events match on the id alone. Other events must also have getDtStart equal to
        // the row's start text, so entries sharing an id are told apart by their start. presenceId
        // must not be null.
        if (events != null && events.size() > 0) {
            for (PresenceEvent foundEvent : events) {
                if (presenceId.equals(foundEvent.getPresenceId())) {
                    if (foundEvent.getSource().toUpperCase(Locale.US).equals("INTERNAL") || foundEvent.getDtStart().equals(startDateText)) {
                        return foundEvent;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets up the arrow buttons that shift the selected month by one month forward or backward
     * and shows the month and year of the current date
     */
    private void setupMonthSelector() {
        // getCurrentMonth and getCurrentYear return the month already selected if one is set, so a
        // recreated view keeps its month. Only the left arrow's state is set here, and only at
        // offset 0.
        int month = getCurrentMonth();
        int year = getCurrentYear();
        setSelectedMonth(month, year);
        String monthText = DateFormatSymbols.getInstance().getMonths()[month] + " " + year;
        ((TextView) monthSelectorView.findViewById(R.id.month_name_textview)).setText(monthText);
        if (monthOffset == 0) {
            monthSelectorView.findViewById(R.id.left_arrow_image).setEnabled(false);
            monthSelectorView.findViewById(R.id.left_arrow_image).setAlpha(0.5f);
        }
        monthSelectorView.findViewById(R.id.left_arrow_image).setOnClickListener(leftArrowListener);
        monthSelectorView.findViewById(R.id.right_arrow_image).setOnClickListener(rightArrowListener);
    }

    @Override
    public void onRefresh() {
        // Forces a server fetch. The swipe spinner is stopped on the main thread after 2000 ms,
        // whether or not the fetch has returned.
        loadEvents(true);
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getSwipeRefreshLayout().setRefreshing(false);
            }
        }, 2000);
    }

    public SchedulePresenceFragment() {
        // Required empty public constructor
    }

    /**
     * There is no range check; callers pass months 0 to 11, which showMonth needs to index the
     * month names.
     */
    public void setSelectedMonth(int month, int year) {
        this.selectedMonth = month;
        this.selectedYear = year;
    }

    /**
     * Returns the selected month, set to the current month if none is selected, where January is 0 and December is 11
     * @return the selected month value where January is 0 and December is 11
     */
    public int getCurrentMonth() {
        // The fallback month is stored, so later calls keep returning it until another month is
        // selected.
        if (selectedMonth == -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            selectedMonth = cal.get(Calendar.MONTH);
        }
        return selectedMonth;
    }

    /**
     * Returns the selected year, set to the current year if none is selected
     * @return the selected year
     */
    public int getCurrentYear() {
        if (selectedYear == -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            selectedYear = cal.get(Calendar.YEAR);
        }
        return selectedYear;
    }

    /**
     * Returns the end date for a month and year in UTC ISO date time format
     * @return end date for a month and year in UTC ISO date time format
     */
    public String getMonthEndDate(int month, int year) {
        // clear() resets every field, so no part of the current time leaks in. The last day is set
        // after year and month so that getActualMaximum sees the right month: month 1 gives 29 in
        // a leap year and 28 otherwise. The time is local 23:59:59.999 before
        // AppUtils.formatUtcIso formats it.
        Calendar c = Calendar.getInstance();
        c.clear();
        
        // Set the calendar year, month
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        return AppUtils.formatUtcIso(c.getTime());
    }

    /**
     * Returns the start date for the month and year in UTC ISO date time format
     * @return start date for the month and year in UTC ISO date time format
     */
    public String getMonthStartDate(int month, int year) {
        // Gives local midnight on day 1; after clear() the milliseconds are already 0. Together
        // with getMonthEndDate it bounds the month for the fetch.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, 1);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return AppUtils.formatUtcIso(c.getTime());
    }

    /**
     * Returns the flag whether the current date's month is equal to to the currently displayed month
     * @return true if the current date's month is equal to to the currently displayed month false otherwise
     */
    public boolean isCurrentMonth() {
        // Compares with today in the default time zone. Month and year must both match, so the
        // same month in another year does not count as current.
        Calendar current = Calendar.getInstance();
        int currentMonth = current.get(Calendar.MONTH);
        int currentYear = current.get(Calendar.YEAR);
        return (selectedMonth == currentMonth && selectedYear == currentYear);
    }

    /**
     * Changes display to the previous month
     */
    public void goToPreviousMonth() {
        // Example: month 0 wraps to 11 of the previous year. monthOffset is changed by the arrow
        // listeners, not here.
        selectedMonth--;
        if (selectedMonth < 0) {
            selectedMonth = 11;
            selectedYear--;
        }
        changeMonth(selectedMonth, selectedYear);
    }

    public void changeMonth(int month, int year) {
        showMonth(month, year);
    }

    /**
     * Changes display to the next month
     */
    public void goToNextMonth() {
        // Example: month 11 wraps to 0, and the year goes up by one.
        selectedMonth++;
        if (selectedMonth > 11) {
            selectedYear++;
            selectedMonth = 0;
        }
        changeMonth(selectedMonth, selectedYear);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 creates the returned event, 3 updates it, and 2 deletes by id and start
        // date. All three read data without a null check.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                PresenceEvent entry = bundle.getParcelable(ARG_PRESENCE_EVENT);
                if (getActivity() != null)
                    ((MainFragmentActivity) getActivity()).setProgressVisible(true);
                createEvent(entry);
            }
        } else if (requestCode == REQUEST_CODE && resultCode == 3) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                PresenceEvent entry = bundle.getParcelable(ARG_PRESENCE_EVENT);
                if (getActivity() != null)
                    ((MainFragmentActivity) getActivity()).setProgressVisible(true);
                updateEvent(entry);
            }
            // The month is refetched here right away and again when UpdateCallback succeeds, so a
            // successful update reloads the list twice.
            fetchEvents(true);
        } else if (requestCode == REQUEST_CODE && resultCode == 2) {
            String presenceId = data.getStringExtra(ARG_PRESENCE_ID);
            String startDate = data.getStringExtra(ARG_START_DATE);
            // The dialog's start date becomes the delete source.
            removeEvent(presenceId, startDate);
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Reads the event that onCreateContextMenu stored in the item's Intent. 102 opens the
        // editor, and 100 and 104 ask for delete confirmation.
        PresenceEvent presenceEvent = item.getIntent().getParcelableExtra(ARG_PRESENCE_EVENT);
        switch (item.getItemId()) {
            case 102:
                openEditDialog(presenceEvent);
                return true;
            case 100:
            case 104:
                confirmDelete(presenceEvent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that the options-menu callbacks are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_presence_menu, menu);
        // Kept so that loadEvents can update the current-month item outside the menu callbacks.
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.schedule_presence, container, false);

        // A contact id switches to that contact's schedule and makes it read-only.
        // ARG_FUTURE_PRESENCE_RIGHTS is read afterwards and can set presenceWritable back to true.
        // Each right is writable only when it equals PresenceAccessRight.WRITE, and a missing key
        // keeps the default of true.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_CONTACT_ID)) {
                //Set contactId
                contactId = getArguments().getString(ARG_CONTACT_ID);
                presenceWritable = false;
                TextView headerText = (TextView) rootView.findViewById(R.id.HeaderText);
                headerText.setText(this.getString(R.string.nothing_scheduled_for_this_month));
            }
            if (getArguments().containsKey(ARG_FUTURE_PRESENCE_RIGHTS)) {
                ContactsManager.PresenceAccessRight permission = getArguments().getParcelable(ARG_FUTURE_PRESENCE_RIGHTS);
                if (permission == ContactsManager.PresenceAccessRight.WRITE)
                    presenceWritable = true;
                else
                    presenceWritable = false;
            }
            if (getArguments().containsKey(ARG_ACTIVITY_RIGHTS)) {
                ContactsManager.PresenceAccessRight permission = getArguments().getParcelable(ARG_ACTIVITY_RIGHTS);
                if (permission == ContactsManager.PresenceAccessRight.WRITE)
                    activityWritable = true;
                else
                    activityWritable = false;
            }
            if (getArguments().containsKey(ARG_ROLE_RIGHTS)) {
                ContactsManager.PresenceAccessRight permission = getArguments().getParcelable(ARG_ROLE_RIGHTS);
                if (permission == ContactsManager.PresenceAccessRight.WRITE)
                    roleWritable = true;
                else
                    roleWritable = false;
            }
            if (getArguments().containsKey(ARG_NOTE_RIGHTS)) {
                ContactsManager.PresenceAccessRight permission = getArguments().getParcelable(ARG_NOTE_RIGHTS);
                if (permission == ContactsManager.PresenceAccessRight.WRITE)
                    noteWritable = true;
                else
                    noteWritable = false;
            }
        }
        // Applies only if a menu was already created before this view; otherwise
        // onPrepareOptionsMenu updates it later.
        if (optionsMenu != null) {
            updateMenuItems(optionsMenu);
        }

        recyclerView =  rootView.findViewById(R.id.presence_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Set Month Selector
        monthSelectorView = rootView.findViewById(R.id.months_selector);
        // monthSelectorView must be assigned before this call, which uses it and sets the month
        // label.
        setupMonthSelector();

        //Setup the look and feel of the swipe to refresh view
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the sync warning this fragment raised, so it is not left showing after the
        // fragment is destroyed.
        if (syncAlertShown) {
            EvrizoAlertsManager.getInstance().dismiss(SchedulePresenceFragment.class.getName());
            syncAlertShown = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A new event gets the selected month and year instead of an event, plus the three field
        // rights; the create result comes back through onActivityResult.
        if (item.getItemId() == R.id.menu_add_scheduled_presence) {
            //Add new event for the selected month                    
            eventEditDialog = new SchedulePresenceDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_SELECTED_MONTH, selectedMonth);
            args.putInt(ARG_SELECTED_YEAR, selectedYear);
            args.putBoolean(ARG_ACTIVITY_RIGHTS, activityWritable);
            args.putBoolean(ARG_ROLE_RIGHTS, roleWritable);
            args.putBoolean(ARG_NOTE_RIGHTS, noteWritable);
            eventEditDialog.setArguments(args);
            eventEditDialog.show(getParentFragmentManager(), "add");

            eventEditDialog.setTargetFragment(this, REQUEST_CODE);
            return true;
         } else if (item.getItemId() == R.id.menu_current_month) {
            //go to current month
            goToCurrentMonth();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Item 0 follows updateMenuItems. Item 1 is treated as the add item and is enabled only
        // when the network is validated and presence is writable.
        optionsMenu = menu;
        updateMenuItems(menu);
        if (AppUtils.isNetworkValidated(getActivity()) && presenceWritable) {
            menu.getItem(1).setEnabled(true);
            menu.getItem(1).getIcon().setAlpha(255);
        } else {
            menu.getItem(1).setEnabled(false);
            menu.getItem(1).getIcon().setAlpha(128);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts loadEvents(false) to the main thread. Returning to the screen shows own events
        // from the cache if it is under a minute old, and refetches otherwise.
        EvrizoApplication.runOnMainThread(this::refreshEvents);
    }

    private void refreshEvents() {
        loadEvents(false);
    }

    /**
     * Returns the flag whether the current user is allowed to schedule presence
     * @return true if the current user is allowed to schedule presence false otherwise
     */
    boolean isPresenceWritable() {
        return presenceWritable;
    }

}
