package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Meet jobs as the embedded UI runs them in the SDK core stand-in: a meet started and shown on the
 * meet screen, its roster and link, its end; and a meet of someone else joined from the host's
 * MeetActivity, then left.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetJobsTest {

    @Test
    public void startsAMeetListsTheRosterCopiesTheLinkAndEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.link("anna@evrizo.test");
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = "Standup";
        String key = MeetScreen.startMeet(config);

        Navigator.navigateToMeet(app, new Bundle());
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        assertTrue("I host it", LiveMeetManager.getInst().isHost());
        assertEquals(1, LiveMeetManager.getInst().getAllParticipants().size());

        screen.findViewById(R.id.btn_more).performClick();
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        MeetScreen.clickItem(more, app.getString(R.string.Copy_Meet_Link));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.endsWith("/meet/" + key));

        screen.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("meet over", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
    }

    @Test
    public void joinsTheMeetOfAnotherFromTheHostAndLeavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        ChatJobs.request(null, null, "USER_LOGIN", "unique_id", "ben@evrizo.test");
        String sessionKey = ChatJobs.request(null, null, "MEET_START", "name", "Ben's meet").getDatas().stringValueWithKey("session_key");
        ChatJobs.link("anna@evrizo.test");

        Intent intent = new Intent(app, MeetActivity.class).putExtra("meetId", sessionKey);
        MeetActivity host = Robolectric.buildActivity(MeetActivity.class, intent).setup().get();
        assertTrue("joined", waitFor(host::isFinishing));
        Intent meet = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), meet.getComponent().getClassName());
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class, meet).setup().visible().get();
        assertFalse("Ben hosts it", LiveMeetManager.getInst().isHost());
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());

        screen.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("left", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
    }
}
