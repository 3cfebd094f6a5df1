package com.belrazo.binder.ui.meet.participant;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The participants of a meet, opened from the meet screen's menu; the meet screen's grid shows who joins
 * and no longer shows who leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantJobsTest {

    @Test
    public void listsTheParticipants() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveMeetActivity screen = MeetScreen.fromHost().get();

        Activity list = participants(screen);
        String role = app.getString(R.string.Host) + ", " + app.getString(R.string.Presenter);
        assertTrue("me as host", waitFor(() -> find(list.getWindow().getDecorView(), role) != null));
        // The host by the name the company server has for her.
        String me = "Anna Berg(" + app.getString(R.string.Me) + ")";
        assertTrue("my name", waitFor(() -> find(list.getWindow().getDecorView(), me) != null));

        // Carl, on his device, joins: the meet screen's grid shows him; he leaves, and it no longer does.
        String carl = MeetScreen.asUser(null, null, "USER_LOGIN", "unique_id", "carl@evrizo.test", "org_id", "org-evrizo.test",
                "first_name", "Carl").getDatas().stringValueWithKey("user_id");
        MeetScreen.asUser(carl, null, "MEET_JOIN", "session_key", LiveMeetManager.getInst().getMeetId());
        View grid = screen.findViewById(R.id.meet_control_container);
        assertTrue("Carl in the grid", waitFor(() -> find(grid, "Carl") != null));
        MeetScreen.asUser(carl, LiveMeetManager.getInst().getBinderObject().getObjectId(), "MEET_LEAVE");
        assertTrue("Carl gone from the grid", waitFor(() -> find(grid, "Carl") == null));
    }

    /** Taps Participants in the meet screen's More menu; the list's screen. */
    static Activity participants(LiveMeetActivity screen) throws InterruptedException {
        tap(screen.findViewById(R.id.btn_more));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        View entry = find(menu.getListView(), RuntimeEnvironment.getApplication().getString(R.string.Participants));
        assertNotNull(entry);
        tap(entry);
        Intent[] next = new Intent[1];
        assertTrue("list opened", waitFor(() -> (next[0] = MeetScreen.nextScreen()) != null));
        assertEquals(ParticipantListFragment.class.getName(), next[0].getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        return Robolectric.buildActivity(MXStackActivity.class, next[0]).setup().visible().get();
    }
}
