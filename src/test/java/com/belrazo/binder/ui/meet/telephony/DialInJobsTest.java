/*
 * Follows dial-in from the meet screen's voice menu. DialInFragment shows the call-in number from
 * the stub server, and confirming a tap on it starts an ACTION_CALL intent whose tel URI carries
 * the meet id and the user's participant number. Picking another region goes through a screen
 * started for a result. The test builds that screen, reads its result and hands it back to the
 * dial-in screen by hand, and both the place and the number must change.
 */
package com.belrazo.binder.ui.meet.telephony;

import static com.belrazo.binder.ui.meet.MeetScreen.tapItem;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Dial-in by phone from the meet screen: the meet's call-in number (the company server's) is shown and dialed with the
 * meet id and my participant number; another region's number can be picked.
 */
@RunWith(RobolectricTestRunner.class)
public class DialInJobsTest {

    @Test
    public void dialsInByPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted up front so the call path is not stopped by a permission check or
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        LiveMeetActivity screen = MeetScreen.fromHost().get();

        // btn_voice opens the audio options dialog, and Dial_in is picked from it by its label.
        tap(screen.findViewById(R.id.btn_voice));
        tapItem((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.Dial_in));
        Activity dialIn = MeetScreen.shown(DialInFragment.class);
        TextView number = dialIn.findViewById(R.id.tv_number);
        assertEquals("+4681000100", number.getText().toString()); // the server's first dial-in number
        tap(number);
        // The tap on the number asks for confirmation, and the positive button places the call.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AtomicReference<Intent> call = new AtomicReference<>();
        // Started activities are read one by one until one with ACTION_CALL appears, and any other
        // intent is dropped. The AtomicReference carries the match out of the lambda.
        assertTrue("dialed", waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_CALL.equals(next.getAction())) {
                call.set(next);
            }
            return call.get() != null;
        }));
        // Uri.decode undoes the percent-encoding of the # signs. Each comma is a dialer pause, so
        // the dialer enters the meet id and #, pauses, then enters the participant number and #,
        // for example "tel:+4681000100,,,<meet id>#,,<participant number>#".
        assertEquals("tel:+4681000100,,," + LiveMeetManager.getInst().getMeetId() + "#,,"
                + LiveMeetManager.getInst().getMyRoster().getParticipantNum() + "#",
                Uri.decode(call.get().getData().toString()));

        // Another region: its row lists the server's places, and the pick is shown.
        TextView place = dialIn.findViewById(R.id.tv_location);
        assertEquals("Stockholm", place.getText().toString());
        tap(place);
        // The region row starts its picker for a result, and the pending request is read from the
        // shadow so its intent can build the picker.
        ShadowActivity.IntentForResult pick = shadowOf(dialIn).getNextStartedActivityForResult();
        Activity regions = Robolectric.buildActivity(MXStackActivity.class, pick.intent).setup().visible().get();
        tap(AppJobs.find(regions.getWindow().getDecorView(), "Oslo"));
        // Picking a row sets the picker's result and finishes it, which this wait observes.
        assertTrue("picked", waitFor(regions::isFinishing));
        // receiveResult delivers the picker's code and data to the dial-in screen as
        // onActivityResult, matched by the request's intent.
        shadowOf(dialIn).receiveResult(pick.intent, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        // Place and number are joined with a space so one assertion covers both after the pick.
        assertEquals("Oslo +4721000100", place.getText() + " " + number.getText());
    }
}
