/*
 * The event counterpart of DialInOptionListener. Index 0 passes the event id to
 * helper.requestCallback. Index 1 shows the event's preformatted dial-in numbers and the bolded
 * meeting id with its pin as selectable text, and the OK button reopens the event chooser through
 * EventRetryClickListener. A null view makes both options do nothing.
 */
package app.call.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.adapter.EventView;

class EventDialInOptionListener implements DialogInterface.OnClickListener {
    final DialInDialogHelper helper;
    final EventView view;
    final Context context;

    EventDialInOptionListener(DialInDialogHelper helper, EventView view, Context context) {
        this.helper = helper;
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            if (view != null) {
                helper.requestCallback(view.getEventId());
            }
        } else if (which == 1) {
            if (view != null) {
                AlertDialog.Builder dialInNumbersDialogBuilder = new AlertDialog.Builder(context);
                dialInNumbersDialogBuilder.setTitle(R.string.dial_in_numbers_title);
                // The numbers arrive as a single string; an empty or null value becomes "", so the
                // HTML never shows "null" at the top.
                String dialInNumbersString = TextUtils.isEmpty(view.getDialInNumbers()) ? "" : view.getDialInNumbers();

                String meetingId = "<b> " + EvrizoApplication.getInstance().getString(R.string.meeting_id_title) + " " + view.getPinCode() + "# </b>";
                String message = dialInNumbersString + "<br><br>" + meetingId;

                dialInNumbersDialogBuilder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

                dialInNumbersDialogBuilder.setPositiveButton(R.string.button_ok, new EventRetryClickListener(this));

                AlertDialog alertDialog = dialInNumbersDialogBuilder.create();
                alertDialog.show();
                // Looked up after show(), when the message view exists, so the numbers can be
                // selected and copied.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextIsSelectable(true);
                }
            }
        }
    }
}
