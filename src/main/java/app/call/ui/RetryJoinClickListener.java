/*
 * Dismisses the dial-in numbers dialog, then reopens the conference chooser with the option
 * listener's context and conference.
 */
package app.call.ui;

import android.content.DialogInterface;

class RetryJoinClickListener implements DialogInterface.OnClickListener {
    final DialInOptionListener optionListener;

    RetryJoinClickListener(DialInOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DialInDialogHelper helper = optionListener.helper;
        helper.showJoinDialog(optionListener.context, optionListener.conference);
    }
}
