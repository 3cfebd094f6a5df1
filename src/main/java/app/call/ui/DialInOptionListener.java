/*
 * Handles a click in the conference chooser. Index 0 joins the conference through the engine's
 * conference service with AnswerPlaceAll and reports the result through JoinCompletion. Index 1
 * opens a dialog listing the dial-in numbers and the meeting id with its pin, whose OK button
 * reopens the chooser through RetryJoinClickListener. The fields are package-visible so that those
 * classes can read the helper, conference and context.
 */
package app.call.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.ArrayList;

class DialInOptionListener implements DialogInterface.OnClickListener {
    final DialInDialogHelper helper;
    final Conference conference;
    final Context context;

    DialInOptionListener(DialInDialogHelper helper, Conference conference, Context context) {
        this.helper = helper;
        this.conference = conference;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other index is ignored, and a null conference makes both options do nothing.
        if (which == 0) {
            if (conference != null) {
                EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new JoinCompletion(this));
            }
        } else if (which == 1) {
            if (conference != null) {
                AlertDialog.Builder dialInNumbersDialogBuilder = new AlertDialog.Builder(context);
                dialInNumbersDialogBuilder.setTitle(R.string.dial_in_numbers_title);
                // The cast requires getDialInNumbers to return an ArrayList at runtime; any other
                // List type throws ClassCastException.
                ArrayList<String> dialInNumbersList = (ArrayList<String>) conference.getDialInNumbers();
                String dialInNumbersString = "";
                // Joined with ", ": ["A","B","C"] gives "A, B, C", and an empty list gives "".
                for (int i = 0; i < dialInNumbersList.size(); i++) {
                    dialInNumbersString += dialInNumbersList.get(i);
                    if (i + 1 < dialInNumbersList.size()) {
                        dialInNumbersString += ", ";
                    }
                }

                // HTML with the pin in bold followed by "#", placed after two line breaks below
                // the numbers.
                String meetingId = "<b> " + EvrizoApplication.getInstance().getString(R.string.meeting_id_title) + " " + conference.getPincode() + "# </b>";
                String message = dialInNumbersString + "<br><br>" + meetingId;

                dialInNumbersDialogBuilder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

                dialInNumbersDialogBuilder.setPositiveButton(R.string.button_ok, new RetryJoinClickListener(this));

                AlertDialog alertDialog = dialInNumbersDialogBuilder.create();
                alertDialog.show();
                // Looked up after show(), because the message view is created when the dialog is
                // shown; making it selectable lets the user copy the numbers.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextIsSelectable(true);
                }
            }
        }
    }
}
