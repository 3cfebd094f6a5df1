package com.belrazo.binder.ui.meet.participant;

import static com.belrazo.binder.ui.meet.MeetScreen.tapItem;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The participants of a meet, opened from the meet screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantJobsTest {

    @Test
    public void listsTheParticipants() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveMeetActivity screen = MeetScreen.fromHost().get();

        tap(screen.findViewById(R.id.btn_more));
        tapItem((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.Participants));
        Activity list = MeetScreen.shown(ParticipantListFragment.class);
        String role = app.getString(R.string.Host) + ", " + app.getString(R.string.Presenter);
        assertTrue("me as host", waitFor(() -> find(list.getWindow().getDecorView(), role) != null));
        // The host by the name the company server has for her.
        String me = "Anna Berg(" + app.getString(R.string.Me) + ")";
        assertTrue("my name", waitFor(() -> find(list.getWindow().getDecorView(), me) != null));
    }
}
