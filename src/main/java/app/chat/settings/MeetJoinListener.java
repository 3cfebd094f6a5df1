/*
 * Handles the web meet session result. Success does nothing; failure shows the event-join dialog
 * for the helper's current event view.
 */
package app.chat.settings;

import app.call.ui.DialInDialogHelper;

class MeetJoinListener implements BelrazoHelper.MeetResultListener {
    final MeetJoinObserver observer;

    MeetJoinListener(MeetJoinObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
        DialInDialogHelper.getInstance().showEventJoinDialog(observer.activity, MeetNowHelper.getEventView(observer.helper));
    }
}
