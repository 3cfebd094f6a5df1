/*
 * Positive-button listener for the retry prompt: it reruns onJoinClicked with the original button
 * view, which reissues the web-meet request or joins directly.
 */
package app.diversion.ui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ConferenceJoinResponseHandler handler;

    RetryClickListener(ConferenceJoinResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.fragment.onJoinClicked(handler.view);
    }
}
