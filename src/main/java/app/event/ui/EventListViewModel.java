package app.event.ui;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.call.ui.DialInDialogHelper;
import app.chat.settings.BelrazoHelper;
import app.diversion.ui.EventDetailsFragment;
import app.diversion.ui.EventListFragment;
import app.events.EventsManager;
import calendar.events.EventUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

/**
 * Backs the event list: loads the user's events (or the events of one stream) from the events
 * service as their next occurrences, soonest first, and runs the row actions (details, edit,
 * delete, join). The context given to setContext() must be a MainFragmentActivity.
 */
public class EventListViewModel extends AndroidViewModel {
    private static final String TAG = "EventListViewModel";

    private final MutableLiveData<ArrayList<EventView>> events = new MutableLiveData<>();
    private Context context;
    private EventListFragment view;

    public EventListViewModel(Application application) {
        super(application);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setView(EventListFragment view) {
        this.view = view;
    }

    public MutableLiveData<ArrayList<EventView>> getEvents() {
        return events;
    }

    public void reloadEvents() {
        load(EventsManager.getInstance(getApplication()).getEventsList());
    }

    /**
     * Loads the events planned for the given stream (binder), for the list opened from a room.
     */
    public void startWebMeeting(String binderId) {
        load(EventsManager.getInstance(getApplication()).getEventsForStream(binderId, null));
    }

    /**
     * Events without a next occurrence (ended ones) are left out. A failed load posts an empty list,
     * so the list's spinner stops.
     */
    private void load(Observable<EventsList> request) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    ArrayList<EventView> result = new ArrayList<>();
                    for (Event event : list.getEvents()) {
                        EventView eventView = EventUtils.getNextOccurrence(event);
                        if (eventView != null) {
                            result.add(eventView);
                        }
                    }
                    Collections.sort(result, (first, second) -> first.getStartDate().compareTo(second.getStartDate()));
                    events.setValue(result);
                }, error -> {
                    Logger2.error(TAG, "loading events failed: " + error.getMessage());
                    events.setValue(new ArrayList<>());
                });
    }

    /**
     * True from ten minutes before the start on, also for events that already began.
     */
    public boolean isStartingSoon(Date start) {
        return start.getTime() <= System.currentTimeMillis() + 10 * 60 * 1000;
    }

    public boolean isJoinable(Date start) {
        return isStartingSoon(start);
    }

    public boolean isCollaborationEnabled() {
        return AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false);
    }

    public void openEventDetails(EventView eventView) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("eventViewObj", eventView);
        fragment.setArguments(args);
        ((MainFragmentActivity) context).addDetailsFragment(fragment);
    }

    /**
     * Opens the event in the edit dialog; its result reloads the list.
     */
    public void notifyEventStatus(EventView eventView) {
        view.showCreateEventDialog(eventView.getEvent(), isStartingSoon(eventView.getStartDate()));
    }

    public void confirmDelete(final EventView eventView) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_confirmation)
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEvent(eventView);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private void deleteEvent(EventView eventView) {
        EventsManager.getInstance(getApplication()).deleteEvent(eventView.getEventId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, error -> EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_delete, Toast.LENGTH_SHORT),
                        this::reloadEvents);
    }

    /**
     * With collaboration the web meeting of the event is joined; without it, or when the web
     * meeting fails, the dial-in numbers are offered.
     */
    public void joinEvent(boolean webMeeting, final EventView eventView) {
        if (webMeeting && isCollaborationEnabled()) {
            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).startWebMeetSession(eventView,
                    (MainFragmentActivity) context, new BelrazoHelper.MeetResultListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                            EvrizoApplication.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialInDialogHelper.getInstance().showEventJoinDialog(context, eventView);
                                }
                            });
                        }
                    });
        } else {
            DialInDialogHelper.getInstance().showEventJoinDialog(context, eventView);
        }
    }
}
