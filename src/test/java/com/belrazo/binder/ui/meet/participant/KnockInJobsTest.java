package com.belrazo.binder.ui.meet.participant;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.meet.KnockInMeetDlg;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another user knocks at my meet (Rooms › Meets › Join, MeetScreen.fromHost): I let them in from the knock
 * dialog, and they are listed as joined; another is denied from the list and leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class KnockInJobsTest {

    @Test
    public void theHostLetsAKnockingUserIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveMeetActivity screen = MeetScreen.fromHost().get();
        String bob = MeetScreen.asUser(null, null, "USER_LOGIN", "unique_id", "bob@evrizo.test", "org_id", "org-evrizo.test")
                .getDatas().stringValueWithKey("user_id");
        String meet = LiveMeetManager.getInst().getBinderObject().getObjectId();

        String roster = ChatJobs.request(meet, null, "MEET_KNOCK", "user_id", bob).getDatas().stringValueWithKey("roster_id");
        assertTrue("knock shown", waitFor(() -> knock(screen.getSupportFragmentManager()) != null));
        View dialog = knock(screen.getSupportFragmentManager()).getView();
        assertTrue(ChatJobs.texts(dialog), ChatJobs.texts(dialog).contains("is waiting to join your meet"));
        tap(dialog.findViewById(R.id.btn_approve));
        assertTrue("let in", waitFor(() -> !Boolean.TRUE.equals(MxStore.getInstance().value(meet, roster, "is_waiting"))));

        Activity list = ParticipantJobsTest.participants(screen);
        assertTrue("listed", waitFor(() -> find(list.getWindow().getDecorView(), app.getString(R.string.Joined)) != null));
        assertNull("no deny or approve once let in", list.findViewById(R.id.iv_participant_deny));

        // Carl knocks while the list is open; Deny there, and he leaves the list at once.
        String carl = MeetScreen.asUser(null, null, "USER_LOGIN", "unique_id", "carl@evrizo.test", "org_id", "org-evrizo.test",
                "first_name", "Carl").getDatas().stringValueWithKey("user_id");
        ChatJobs.request(meet, null, "MEET_KNOCK", "user_id", carl);
        assertTrue("Carl waiting", waitFor(() -> find(list.getWindow().getDecorView(), "Carl") != null));
        tap(list.findViewById(R.id.iv_participant_deny));
        assertTrue("Carl gone", waitFor(() -> find(list.getWindow().getDecorView(), "Carl") == null));
    }

    private static KnockInMeetDlg knock(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            KnockInMeetDlg found = f instanceof KnockInMeetDlg ? (KnockInMeetDlg) f : knock(f.getChildFragmentManager());
            if (found != null && found.getView() != null) {
                return found;
            }
        }
        return null;
    }
}
