/*
 * Negative-button listener for the retry prompt built by ConferenceJoinResponseHandler; pressing
 * it only dismisses the dialog, so no join is attempted.
 */
package app.diversion.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConferenceJoinResponseHandler handler;

    CancelClickListener(ConferenceJoinResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
