/*
 * The final subscriber of the meet-now chain, receiving on the main thread. Each meet id it
 * receives, if non-empty, is written onto the helper's current event view. A web meet session is
 * then started for that view, with failures routed to MeetJoinListener. Completion hides the
 * progress dialog and reports success to the conference listener; an error hides it and reports
 * failure.
 */
package app.chat.settings;

import android.text.TextUtils;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import logging.Logger2;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

class MeetJoinObserver implements Observer<String> {
    final MainFragmentActivity activity;
    final BelrazoHelper.ConferenceResultListener listener;
    final MeetNowHelper helper;

    MeetJoinObserver(MeetNowHelper helper,MainFragmentActivity activity, BelrazoHelper.ConferenceResultListener callback) {
        this.helper =helper;
        this.activity = activity;
        this.listener = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        Logger2.debug("EventMeetNowHelper", "Sub");
    }

    @Override
    public void onComplete() {
        MeetNowHelper.showProgressDialog(helper,false, "");
        Logger2.debug("EventMeetNowHelper", "Complete");
        listener.onSuccess();
    }

    @Override
    public void onNext(String meetId) {
        Logger2.debug("EventMeetNowHelper", "Next: " + meetId);
        // An empty id leaves the view's existing meet id in place, and the session still starts.
        if (!TextUtils.isEmpty(meetId)) {

            EventView eventView = MeetNowHelper.getEventView(helper);
            eventView.setBelrazoMeetId(meetId);
        }
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).startWebMeetSession(MeetNowHelper.getEventView(helper), activity, new MeetJoinListener(this));
    }

    @Override
    public void onError(Throwable e) {
        Logger2.debug("EventMeetNowHelper", "Err " + (e != null ? e.toString() : ""));
        MeetNowHelper.showProgressDialog(helper,false, "");
        listener.onFailure();
    }
}
