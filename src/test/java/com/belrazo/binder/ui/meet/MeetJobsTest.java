package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.answerPermissions;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.sdk.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A meet as the host starts it (an event's Join, MeetScreen.fromHost) on the meet screen: its roster, my video
 * (a tap on it brings back the bars it hides), its lock, its link on the collaboration server's address, its
 * end. (A meet of someone else joined from the host's MeetActivity: MeetJoinJobsTest, in a JVM of its own, as
 * the SDK core keeps its store in a static.)
 */
@RunWith(RobolectricTestRunner.class)
public class MeetJobsTest {

    @Test
    public void startsAMeetListsTheRosterCopiesTheLinkAndEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveMeetActivity screen = MeetScreen.fromHost().get();
        assertTrue("I host it", LiveMeetManager.getInst().isHost());
        assertEquals(1, LiveMeetManager.getInst().getAllParticipants().size());

        // The screen opens on the system's Phone and Nearby devices request (allowed) and Display over other
        // apps (left with back); then Video asks for the camera (allowed) and starts my video.
        answerPermissions(screen, true);
        shadowOf(screen).receiveResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + app.getPackageName())), Activity.RESULT_CANCELED, null);
        tap(screen.findViewById(R.id.btn_video));
        answerPermissions(screen, true);
        // My video hides the bars; a tap on the video brings them back.
        assertTrue("my video, bars hidden", waitFor(() -> LiveMeetManager.getInst().isMyVideoStarted()
                && !screen.findViewById(R.id.btn_more).isShown()));
        tap(screen.findViewById(R.id.video_container));
        assertTrue("bars back", waitFor(() -> screen.findViewById(R.id.btn_more).isShown()));

        // The meet is held in my personal room: I can lock it.
        tap(screen.findViewById(R.id.btn_more));
        MeetScreen.tapItem((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.Lock_meet_access));
        assertTrue("locked", waitFor(() -> LiveMeetManager.getInst().isMeetLocked()));

        tap(screen.findViewById(R.id.btn_more));
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        MeetScreen.tapItem(more, app.getString(R.string.Copy_Meet_Link));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link is on the collaboration server's address the credentials named.
        assertTrue(link, link.matches("https://localhost:\\d+/meet/" + LiveMeetManager.getInst().getMeetId()));

        MeetScreen.ends(screen);
    }
}
