/*
 * Starts an immediate web meeting. It creates a calendar event for the given binder and
 * participants, obtains a meet id for it and hands that id to MeetJoinObserver. The chain runs
 * createConference, then takes the event's own meet id or a server-scheduled web meet, then takes
 * that web meet's id or a delayed re-read of the event. Each network stage has a 30 s timeout. The
 * singleton keeps the progress dialog and the current EventView as shared state, read by the
 * package's observer classes through the static accessors. startMeetSession must therefore run
 * first, and a new session replaces both.
 */
package app.chat.settings;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.rx.services.events.model.WebMeetData;
import com.evrizo.mobile.android.rx.services.events.model.error.EventError;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import calendar.events.EventUtils;

import app.events.EventsManager;

import io.reactivex.schedulers.Schedulers;

import logging.Logger2;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class MeetNowHelper {

    /**
     * Created by startMeetSession. updateProgressDialog dereferences it, so it must be set before
     * any dialog update.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when the created event arrives in createEventWebMeet; joinWebMeet and the observers read
     * it afterwards.
     */
    private EventView eventView;
    private static MeetNowHelper instance = null;

    private MeetNowHelper() {

    }

    public static MeetNowHelper getInstance() {
        if (instance == null) {
            instance = new MeetNowHelper();
        }
        return instance;
    }

    // Access for the observer classes of this package.
    static EventView getEventView(MeetNowHelper helper) {
        return helper.eventView;
    }

    static void showProgressDialog(MeetNowHelper helper, boolean show, String message) {
        helper.updateProgressDialog(show, message);
    }

    /**
     * Re-reads the event and emits its meet id, which may be null or empty, then completes. Errors
     * and the 30 s timeout pass through as errors.
     */
    private Observable<String> getMeetIdFromEvent(String eventId) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Waits 2000 ms on the main thread before asking for the event; the request itself
                // runs and reports on io threads.
                EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventsManager.getInstance(EvrizoApplication.getInstance()).getEvent(eventId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Event>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                Logger2.info("EventMeetNowHelper", "getMeetIdFromEvent onSubscribe()");
                            }

                            @Override
                            public void onComplete() {
                                Logger2.info("EventMeetNowHelper", "getMeetIdFromEvent onComplete()");
                                emitter.onComplete();
                            }

                            @Override
                            public void onNext(Event event) {
                                Logger2.info("EventMeetNowHelper", "getMeetIdFromEvent conference created : " + event);
                                // A null event emits nothing, so the stream can complete without a
                                // value.
                                if (event != null) {
                                    Logger2.info("EventMeetNowHelper", "Meet id from event : " + event.getBelrazoMeetId());
                                    emitter.onNext(event.getBelrazoMeetId());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger2.info("EventMeetNowHelper", "getMeetIdFromEvent conference creation failed : " + e.getMessage());
                                emitter.onError(e);
                            }
                        });
                    }
                }, 2000);
            }
        }).timeout(30, TimeUnit.SECONDS);
    }

    private Observable<Event> createEvent(String binderId, String name, List<EventParticipant> list) {
        return  createConference(list, binderId, name);
    }

    /**
     * Maps the created event to a WebMeet. It first stores the event's EventView, then wraps the
     * event's existing meet id or, if there is none, schedules a web meet for the event id.
     */
    private Observable<WebMeet> createEventWebMeet(final String binderId, final String name, final List<EventParticipant> list) {
        return createEvent(binderId, name, list).flatMap(new Function<Event, ObservableSource<WebMeet>>() {
            @Override
            public ObservableSource<WebMeet> apply(Event event) throws Exception {
                eventView = EventUtils.createEventView(event);
                if (TextUtils.isEmpty(event.getBelrazoMeetId())) {
                    return startWebMeet(String.valueOf(event.getId()));
                } else {
                    return Observable.just(new WebMeet(new WebMeetData(event.getBelrazoMeetId())));
                }
            }
        });
    }

    /**
     * Posts to the main thread, so callers on any thread may use it. The message is set even when
     * dismissing.
     */
    private void updateProgressDialog(final boolean show, final String message) {
        EvrizoApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void startMeetSession(String binderId, String meetName, List<EventParticipant> participants, final MainFragmentActivity activity, final BelrazoHelper.ConferenceResultListener callback) {
        // A new dialog bound to this activity replaces any earlier one.
        progressDialog = new ProgressDialog(activity);
        updateProgressDialog(true, activity.getString(R.string.starting_meet));
        // The network chain runs on io threads, and the observer receives on the main thread.
        joinWebMeet(binderId, meetName, participants)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MeetJoinObserver(this, activity, callback));
    }

    /**
     * Emits the meet id from the web meet's data when present. Otherwise it falls back to reading
     * the id back from the event held in eventView.
     */
    private Observable<String> joinWebMeet(String binderId, String name, List<EventParticipant> list) {
        return createEventWebMeet(binderId, name, list).flatMap(new Function<WebMeet, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(WebMeet webMeet) throws Exception {
                if (webMeet.data != null && webMeet.data.meet_id != null) {
                    final String meetId = webMeet.data.meet_id;
                    return Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            Logger2.info("EventMeetNowHelper", "joinWebMeet meetid : " + meetId);
                            emitter.onNext(meetId);
                            emitter.onComplete();
                        }
                    });
                }
                // Relies on eventView having been set by createEventWebMeet in the previous step.
                return getMeetIdFromEvent(eventView.getEventId());
            }
        });
    }

    /**
     * Asks the server to schedule a web meet for the event and relays its values, completion and
     * error, bounded by a 30 s timeout.
     */
    private Observable<WebMeet> startWebMeet(final String eventId) {
        return Observable.create(new ObservableOnSubscribe<WebMeet>() {
            @Override
            public void subscribe(final ObservableEmitter<WebMeet> emitter) throws Exception {
                // Results are observed on the main thread and then relayed to the emitter.
                EventsManager.getInstance(EvrizoApplication.getInstance()).scheduleWebMeet(eventId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<WebMeet>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onNext(WebMeet webMeet) {
                        Logger2.info("EventMeetNowHelper", "startWebMeet onNext() : " + webMeet.code);
                        emitter.onNext(webMeet);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.debug("EventMeetNowHelper", "startWebMeet onNext() : " + e.getMessage());
                        emitter.onError(e);
                    }
                });
            }
        }).timeout(30, TimeUnit.SECONDS);
    }

    /**
     * Builds a one-hour, non-recurring event starting about five minutes from now, posts it and
     * emits the server's parsed Event. A failure or the 30 s timeout becomes an error.
     */
    private Observable<Event> createConference(final List<EventParticipant> list, final String binderId, final String name) {
        return Observable.create(new ObservableOnSubscribe<Event>() {
            @Override
            public void subscribe(final ObservableEmitter<Event> emitter) throws Exception {

                Logger2.info("EventMeetNowHelper", "Sub" + list.size() + " , binderId : " + binderId);

                // Example: at 10:57:42 the start becomes 11:02:42, then 11:02:00 after zeroing
                // seconds and milliseconds; the end below is 12:02:00.
                Calendar startCal = Calendar.getInstance();
                startCal.add(Calendar.MINUTE, 5);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0);

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(startCal.getTime());
                endCal.add(Calendar.HOUR, 1);

                Event event = new Event();
                // Both times are written as UTC ISO strings, and the device's time zone id is sent
                // alongside.
                event.setStartDateTime(AppUtils.formatUtcIso(startCal.getTime()));
                event.setEndDateTime(AppUtils.formatUtcIso(endCal.getTime()));
                event.setTimeZone(TimeZone.getDefault().getID());

                // An empty or null binder id leaves the event without a binder.
                if (!TextUtils.isEmpty(binderId)) {
                    event.setBelrazoBinderId(binderId);
                }
                event.setName(name);

                // SMS notice 5 minutes before the start, and no reminder.
                event.setMinutesBeforeMeetingSMS(5);
                event.setMinutesBeforeMeetingReminder(0);
                event.setRecurringType(RecurringType.NONE);
                // Participants are appended in the given order to the event's own list. list must
                // not be null, since the log line above also reads its size.
                for (EventParticipant participant : list) {
                    Logger2.debug("Parts", participant.toString());
                    event.getEventParticipants().add(participant);
                }
                EventsManager.getInstance(EvrizoApplication.getInstance()).createEvent(event.toJson()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger2.info("EventMeetNowHelper", "createEvent onSubscribe()");
                    }

                    @Override
                    public void onComplete() {
                        Logger2.info("EventMeetNowHelper", "createEvent onComplete()");
                        emitter.onComplete();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Logger2.info("EventMeetNowHelper", "startNewConference2 conference created : " + jsonObject);
                        // The response is turned back into text and reparsed into an Event.
                        emitter.onNext(Event.fromJson(jsonObject.toString()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is parsed only for logging; the emitter receives the original
                        // throwable.
                        EventError eventError = EventsManager.getInstance(EvrizoApplication.getInstance()).parseErrorResponse((VolleyError) e);
                        if (eventError != null) {
                            Logger2.info("EventMeetNowHelper", "startNewConference2 conference creation eventError : " + eventError.toString());
                        }
                        Logger2.info("EventMeetNowHelper", "startNewConference2 conference creation failed : " + e.getMessage());
                        emitter.onError(e);
                    }
                });
            }
        }).timeout(30, TimeUnit.SECONDS);
    }
}
