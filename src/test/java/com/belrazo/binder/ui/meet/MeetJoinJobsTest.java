package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A meet of someone else joined from the host's MeetActivity, then left. */
@RunWith(RobolectricTestRunner.class)
public class MeetJoinJobsTest {

    @Test
    public void joinsTheMeetOfAnotherFromTheHostAndLeavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        ChatJobs.request(null, null, "USER_LOGIN", "unique_id", "ben@evrizo.test", "org_id", "org1");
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

        tap(screen.findViewById(R.id.btn_end_meet));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue("left", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
    }
}
