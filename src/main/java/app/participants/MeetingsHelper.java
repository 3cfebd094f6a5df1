/*
 * Removes the current user's upcoming meetings tied to a chat, using one of two back ends chosen
 * by feature settings. When the conference feature is on, it asks the engine's conference service
 * for all conferences and deletes each matching one. Otherwise, if the enhanced feature is on, it
 * loads the events list and deletes each matching event. Each delete is started separately, and
 * its outcome is only logged or ignored.
 */
package app.participants;

import android.text.TextUtils;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;

import java.util.List;

import app.events.EventsManager;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import logging.Logger2;

public class MeetingsHelper {

    public void cleanUpChatMeetings(Chat chat) {

        // Both flags default to false, so when neither setting is stored the method does nothing.
        boolean conferenceEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConference, false);
        boolean enhancedConferenceEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false);
        // The plain conference feature takes precedence: when both flags are true only this branch
        // runs and events are never examined.
        if (conferenceEnabled) {
            EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
                @Override
                public void onSuccess(AsyncResult<List<Conference>> result) {
                    for (final Conference conference : result.getResult()) {
                        // A conference qualifies only if its binder id equals the chat id, its
                        // organizer is the current user's address and its start time is later than
                        // now. Meetings already started or past are kept, as are meetings
                        // organized by others.
                        if (!TextUtils.isEmpty(conference.getBinderId()) && conference.getBinderId().equals(chat.getId()) && conference.getOrganizer() != null && conference.getOrganizer().getId().equals(AppSettings.getInstance().getUserAddress())
                                && conference.getStartTime().getTime() > System.currentTimeMillis()) {
                            // One delete is started per match without waiting, so several may be
                            // in flight at once and their completion order is not fixed.
                            EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().deleteConference(conference.getId(), new AsyncCompletion<Void>() {
                                @Override
                                public void onSuccess(AsyncResult<Void> result) {
                                    Logger2.log("MeetingsHelper", "removed " + conference.getBinderId());

                                }

                                @Override
                                public void onFailure(Throwable err) {
                                    Logger2.log("MeetingsHelper", "Failed to delete " + conference.getId());

                                }
                            });
                        }
                    }
                }

                // A failed lookup is ignored, leaving every meeting in place.
                @Override
                public void onFailure(Throwable err) {

                }
            });
        } else if (enhancedConferenceEnabled) {
            // The events list is fetched on the io scheduler and delivered on the main thread,
            // where each emitted list is scanned in onNext.
            EventsManager.getInstance(EvrizoApplication.getInstance()).getEventsList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EventsList>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(EventsList eventsList) {
                    for (Event e : eventsList.getEvents()) {
                        if (!TextUtils.isEmpty(e.getBelrazoBinderId()) && TextUtils.equals(e.getBelrazoBinderId(), chat.getId())) {
                            boolean hasBelrazoMeet = !TextUtils.isEmpty(e.getBelrazoMeetId());
                            // Only events the user organized and that carry no meet id are
                            // deleted. An event with a meet id is left alone even when its binder
                            // id matches the chat.
                            if (TextUtils.equals(e.getOrganizer().getId(), AppSettings.getInstance().getUserAddress()) && !hasBelrazoMeet) {
                                // Each delete is subscribed and observed on io, and every callback
                                // is empty, so success and failure both pass silently.
                                EventsManager.getInstance(EvrizoApplication.getInstance()).deleteEvent(String.valueOf(e.getId())).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {

                                    }

                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable err) {

                                    }
                                });
                            }
                        }

                    }

                }

                // A failure to load events is ignored and nothing is deleted.
                @Override
                public void onError(Throwable err) {

                }
            });
        }
    }
}
