/*
 * Dismisses the dial-in numbers dialog and reopens the event chooser with the same context and
 * event view held by the event listener.
 */
package app.call.ui;

import android.content.DialogInterface;

class EventRetryClickListener implements DialogInterface.OnClickListener {
    final EventDialInOptionListener eventListener;

    EventRetryClickListener(EventDialInOptionListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DialInDialogHelper helper = eventListener.helper;
        helper.showEventJoinDialog(eventListener.context, eventListener.view);
    }
}
