/*
 * Fetches today's presence events for one user and renders them into a caller-supplied
 * LinearLayout. start() must come first, because it supplies the Context and container that every
 * later step reads. It then triggers the fetch over today's local start and end times. The
 * callback sorts the events by start time, stores them, and groups them by day through
 * EventDayIndex into eventsByMonth. Each group adds a header and one row per event to the
 * future_events layout. Rows are reused by tag, and whether a group exists decides if the
 * no-events message is shown.
 */
package app.diversion.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.presence.EventDayIndex;
import app.presence.FuturePresenceManager;
import app.presence.PresenceListener;

import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IllegalRoleIdException;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.presence.PresenceEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SchedulePresenceView {

    private LinearLayout listContainer;
    private Context context = null;
    private ArrayList<PresenceEvent> events = new ArrayList<>();
    /**
     * Day groups from the last render. It is a TreeMap, so headers are added in ascending key
     * order. Each render replaces it with the map from EventDayIndex.
     */
    private Map<Integer, ArrayList<EventDayIndex.DayEvent>> eventsByMonth = new TreeMap<>();
    /**
     * Sorts events within a day group; created lazily on the first non-empty group.
     */
    private SchedulePresenceFragment.EventTimeComparator itemComparator;
    /**
     * User whose events are fetched; set once by the constructor.
     */
    String userId;
    public SchedulePresenceView(String userId)
    {
        this.userId = userId;
    }

    /**
     * Load and Render the events
     */
    private void loadEvents() {

        // Requests events between today's start and end, both as UTC ISO strings. The listener is
        // the only path by which results reach the view.
        FuturePresenceManager.getInstance().fetchPresenceEvents(
                userId,
                getTodayStart(),
                getTodayEnd(),
                true,
                new PresenceListener() {
                    @Override
                    public void onEvent(PresenceEvent event) {
                    }

                    @Override
                    public void onEvents(ArrayList<PresenceEvent> events)
                    {
                        // A null or empty result becomes an empty list, so rendering and the
                        // visibility checks below deal with one shape.
                        if (events != null && events.size() > 0) {
                            // Sort events by start time
                            events.sort(new PresenceEventComparator());
                            // The sort runs in place on the listener's list before that list is
                            // copied into the field.
                            SchedulePresenceView.this.events = new ArrayList<>(events);
                        }
                        else
                        {
                            SchedulePresenceView.this.events = new ArrayList<>();
                        }
                        // This must run before the check below, because renderEvents replaces
                        // eventsByMonth. If context is null it returns early, and the check then
                        // reads the previous map.
                        renderEvents(SchedulePresenceView.this.events);
                        if (eventsByMonth.size() > 0) {
                            // Hide the loader and the no-events message
                            listContainer.findViewById(R.id.events_loading_progress).setVisibility(View.GONE);
                            listContainer.findViewById(R.id.no_events_for_today).setVisibility(View.GONE);

                        }
                        else
                        {
                            // Show the no-events message
                            listContainer.findViewById(R.id.events_loading_progress).setVisibility(View.GONE);
                            listContainer.findViewById(R.id.no_events_for_today).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess()
                    {
                    }

                    // An error is shown like an empty day. Rows already added to future_events
                    // stay in place.
                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        // Hide loader on error
                        listContainer.findViewById(R.id.events_loading_progress).setVisibility(View.GONE);
                        // Show the no-events message
                        listContainer.findViewById(R.id.no_events_for_today).setVisibility(View.VISIBLE);
                    }
                },
                context
        );
    }

    /**
     * Compares parsed start instants rather than raw ISO strings.
     */
    private static class PresenceEventComparator implements java.util.Comparator<PresenceEvent> {

        @Override
        public int compare(PresenceEvent o1, PresenceEvent o2) {
            return AppUtils.parseIsoUtc(o1.getDtStart()).compareTo(AppUtils.parseIsoUtc(o2.getDtStart()));
        }
    }

    /**
     * Build the month/day grouping and render the future events
     *
     * @param events all load events
     */
    private void renderEvents(List<PresenceEvent> events) {
        if (context == null) {
            return;
        }
        // Groups for the current calendar month and year; Calendar.MONTH is zero-based, so January
        // is 0.
        Map<Integer, ArrayList<EventDayIndex.DayEvent>> eventsByMonth = EventDayIndex.getInstance().buildDayIndex((ArrayList<PresenceEvent>) events, context, Calendar
                .getInstance()
                .get(Calendar.MONTH), Calendar.getInstance()
                .get(Calendar.YEAR));
        this.eventsByMonth = eventsByMonth;
        // With no groups nothing is inflated, and the caller then shows the no-events message.
        if (eventsByMonth == null || eventsByMonth.size() <= 0) {
            return;
        }

        for (Map.Entry<Integer, ArrayList<EventDayIndex.DayEvent>> entry : eventsByMonth.entrySet()) {
            ArrayList<EventDayIndex.DayEvent> dayEvents = entry.getValue();
            if (dayEvents == null || dayEvents.size() <= 0) {
                continue;
            }
            if (itemComparator == null) {
                itemComparator = new SchedulePresenceFragment.EventTimeComparator();
            }
            dayEvents.sort(itemComparator);
            // The header is inflated with the container's parent for layout params but not
            // attached until it is added to future_events. Unlike event rows, headers are not
            // looked up by tag first.
            View mView = LayoutInflater.from(context)
                    .inflate(R.layout.schedule_presence_item_header, ((ViewGroup) listContainer.getParent()), false);
            TextView header = mView.findViewById(R.id.month_name_textview);
            // The first event of the sorted group decides the header. When it is today, the title
            // gets an uppercase prefix, e.g. "TODAY - " followed by dayLabel, and the view is
            // tagged "today".
            EventDayIndex.DayEvent headerEvent = dayEvents.get(0);
            String headerTitle = "";

            if (headerEvent.isToday) {
                headerTitle = context.getString(R.string.today)
                        .toUpperCase(Locale.getDefault()) + " - ";
                mView.setTag("today");
            }
            headerTitle = headerTitle + headerEvent.dayLabel;
            header.setText(headerTitle);
            ((LinearLayout) listContainer.findViewById(R.id.future_events)).addView(mView);

            // Add a row per event, reusing rows that already exist
            for (EventDayIndex.DayEvent rowEvent : dayEvents) {
                String id = rowEvent.id;
                // Row key: group key, event id and end date text. For example, key 3, id "e1" and
                // end date "12 Mar" give "3:e1:12 Mar". A view with this tag anywhere under
                // listContainer is rebound instead of inflated again, so the same event in two
                // groups gets two rows.
                String tagValue = entry.getKey() + ":" + id + ":" + rowEvent.endDateText;
                View viewWithTag = listContainer.findViewWithTag(tagValue);
                if (viewWithTag == null) {
                    viewWithTag = LayoutInflater.from(context)
                            .inflate(R.layout.schedule_presence_row, ((ViewGroup) listContainer.getParent()), false);
                    viewWithTag.setTag(tagValue);
                    // A second, keyed tag stores the start date text; it does not replace the key
                    // string.
                    viewWithTag.setTag(R.id.SchedulePreseceTag, rowEvent.startDateText);
                    ((LinearLayout) listContainer.findViewById(R.id.future_events)).addView(viewWithTag);
                }
                bindEventRow(viewWithTag, rowEvent);
            }
        }
    }

    /**
     * Fills one row from a DayEvent. Several branches only hide views and never show them, so a
     * view left untouched keeps the visibility it had from the layout or from an earlier bind of
     * the same reused row.
     */
    public void bindEventRow(View mView, EventDayIndex.DayEvent rowEvent) {

        TextView startTimeView = mView.findViewById(R.id.start_time_textview);
        TextView endTimeView = mView.findViewById(R.id.end_time_textview);
        TextView activitNameView = mView.findViewById(R.id.activity_name_textview);
        TextView activitValueView = mView.findViewById(R.id.activity_value_textview);
        TextView roleValueView = mView.findViewById(R.id.role_value_textview);
        TextView noteView = mView.findViewById(R.id.note_textview);
        ImageView exchangeImageView = mView.findViewById(R.id.exchange_imageview);
        ImageView recurrenceImageView = mView.findViewById(R.id.recurrence_imageview);
        TextView allDayView = mView.findViewById(R.id.all_day_textview);
        TextView endDateView = mView.findViewById(R.id.end_date_textview);
        ImageView presenceIconView = mView.findViewById(R.id.presence_icon);

        if (rowEvent != null) {
            // Looks up the UserActivity by the organizer id. The icon is green only when the
            // activity exists and is enabled; it is red when the activity is disabled, missing or
            // the lookup throws, and the name is then empty.
            if (rowEvent.hasSubject) {
                String activityName = "";
                boolean enabled = false;
                try {
                    UserActivity activity = UserConfigManager.getInstance().getActivity(rowEvent.organizer);
                    if (activity != null) {
                        activityName = activity.getName();
                        enabled = activity.isEnabled();
                    }
                } catch (IllegalActivityIdException e) {
                    e.printStackTrace();
                }
                if (enabled) {
                    presenceIconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_presence_green));
                } else {
                    presenceIconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_presence_red));
                }
                activitValueView.setText(activityName);
                presenceIconView.setVisibility(View.VISIBLE);
            } else {
                presenceIconView.setVisibility(View.GONE);
                activitValueView.setVisibility(View.GONE);
            }
            // Falls back to a generic label when the subject is null or empty.
            if (!TextUtils.isEmpty(rowEvent.subject)) {
                activitNameView.setText(rowEvent.subject);
            } else {
                activitNameView.setText(context.getString(R.string.schedule_unnamed_event));
            }
            // Resolves the role name from the type id. A missing role or an IllegalRoleIdException
            // leaves an empty name shown.
            if (!TextUtils.isEmpty(rowEvent.type)) {
                String roleName = "";
                try {
                    Role role = UserConfigManager.getInstance().getRoleById(rowEvent.type);
                    if (role != null) {
                        roleName = role.getName();
                    }
                } catch (IllegalRoleIdException e) {
                    e.printStackTrace();
                }
                roleValueView.setText(roleName);
            } else {
                roleValueView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rowEvent.category)) {
                noteView.setText(rowEvent.category);
            } else {
                noteView.setVisibility(View.GONE);
            }

            // For multi-day events, the first day shows start time, end time and end date. The
            // last day starts at the midnight text and hides the end date and all-day label.
            // Middle days show the all-day label with the end time and date.
            if (rowEvent.multiDay) {
                if (rowEvent.isFirstDay) {
                    startTimeView.setVisibility(View.VISIBLE);
                    startTimeView.setText(rowEvent.startText);
                    endTimeView.setText(rowEvent.endText);
                    endDateView.setText(rowEvent.endDateText);
                    endDateView.setVisibility(View.VISIBLE);
                } else if (rowEvent.isLastDay) {
                    startTimeView.setText(AppUtils.getMidnightTimeText());
                    endTimeView.setText(rowEvent.endText);
                    startTimeView.setVisibility(View.VISIBLE);
                    endTimeView.setVisibility(View.VISIBLE);
                    endDateView.setVisibility(View.GONE);
                    allDayView.setVisibility(View.GONE);
                } else {
                    // a day in the middle of a multi-day event is shown as all day
                    startTimeView.setVisibility(View.GONE);
                    allDayView.setVisibility(View.VISIBLE);
                    endTimeView.setText(rowEvent.endText);
                    endDateView.setText(rowEvent.endDateText);
                    endDateView.setVisibility(View.VISIBLE);
                    endTimeView.setVisibility(View.VISIBLE);
                }
            } else if (rowEvent.allDay) {
                allDayView.setVisibility(View.VISIBLE);
                endDateView.setVisibility(View.GONE);
                endTimeView.setVisibility(View.GONE);
                startTimeView.setVisibility(View.GONE);
            } else {
                startTimeView.setText(rowEvent.startText);
                endTimeView.setText(rowEvent.endText);
            }
            // External events show the exchange icon and hide the recurrence icon. Otherwise the
            // recurrence icon is shown only when hasLocation is set.
            if (rowEvent.isExternal) {
                // exchange icon
                exchangeImageView.setVisibility(View.VISIBLE);
                recurrenceImageView.setVisibility(View.GONE);
            } else {
                exchangeImageView.setVisibility(View.GONE);
                if (rowEvent.hasLocation) {
                    // recurrence icon
                    recurrenceImageView.setVisibility(View.VISIBLE);
                } else {
                    recurrenceImageView.setVisibility(View.GONE);
                }
            }
        }
        // Copies the row's tag, normally the key string, onto the context-menu view. This runs
        // even when rowEvent is null.
        mView.findViewById(R.id.context_menues).setTag(mView.getTag());
    }

    /**
     * End time of the current day
     *
     * @return end time on ISO format
     */
    public String getTodayEnd() {
        // Local 23:59:59.999 of today, formatted as a UTC ISO string, so the UTC date can differ
        // from the local one.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
        return AppUtils.formatUtcIso(calendar.getTime());
    }

    /**
     * Start time of the current day
     *
     * @return start time on ISO format
     */
    public String getTodayStart() {
        // Local midnight of today, formatted as a UTC ISO string.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return AppUtils.formatUtcIso(calendar.getTime());
    }

    /**
     * Empties future_events. It is a no-op before start() or when the view is missing, and
     * eventsByMonth is left unchanged.
     */
    public void clearEventRows() {
        if (listContainer != null) {
            LinearLayout linearLayout = listContainer.findViewById(R.id.future_events);
            if (linearLayout != null) {
                linearLayout.removeAllViews();
            }
        }
    }

    /**
     * Entry point: stores the Context and container and then fetches. Each call triggers a new
     * fetch and render.
     */
    public void start(Context context, LinearLayout linearLayout) {
        this.context = context;
        this.listContainer = linearLayout;
        loadEvents();
    }

}
