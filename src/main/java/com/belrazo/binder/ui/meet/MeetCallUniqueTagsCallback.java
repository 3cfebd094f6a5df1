package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Outcome of marking a scheduled meet's binder as a call (API_MXCallFlag): the call's meet starts
 * once the mark is set, with the config MeetBinderLoadCallback filled in. The binder interactor is
 * released either way.
 */
class MeetCallUniqueTagsCallback implements Interactor.Callback<Void> {
    private final MeetBinderLoadCallback load;

    MeetCallUniqueTagsCallback(MeetBinderLoadCallback load) {
        this.load = load;
    }

    @Override
    public void onCompleted(Void result) {
        load.interactor.cleanup();
        load.manager.startMeet(load.config, null, load.callback, load.audioCallback);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e("LiveMeetManager", "startScheduledMeet(), call flag failed, error code is " + errorCode
                + ", error message is " + message);
        load.interactor.cleanup();
        if (load.callback != null) {
            load.callback.onMeetStartFailed(errorCode, message);
        }
    }
}
