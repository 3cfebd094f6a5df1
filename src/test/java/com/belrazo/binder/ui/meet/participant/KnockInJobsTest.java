package com.belrazo.binder.ui.meet.participant;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another user knocks at my meet (Rooms › Meets › Join, MeetScreen.fromHost): I let them in from the knock
 * dialog while another's dialog stands, which turns that one away; they are listed as joined; a third is denied from
 * the list and leaves it, and their dialog goes.
 */
@RunWith(RobolectricTestRunner.class)
public class KnockInJobsTest {

    @Test
    public void theHostLetsAKnockingUserIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveMeetActivity screen = MeetScreen.fromHost().get();
        FragmentManager fm = screen.getSupportFragmentManager();
        String bob = MeetScreen.asUser(null, null, "USER_LOGIN", "unique_id", "bob@evrizo.test", "org_id", "org-evrizo.test")
                .getDatas().stringValueWithKey("user_id");
        String carl = MeetScreen.asUser(null, null, "USER_LOGIN", "unique_id", "carl@evrizo.test", "org_id", "org-evrizo.test",
                "first_name", "Carl").getDatas().stringValueWithKey("user_id");
        String meet = LiveMeetManager.getInst().getBinderObject().getObjectId();

        // Bob and Carl knock: a dialog each, and each answers and closes its own knocker.
        String roster = ChatJobs.request(meet, null, "MEET_KNOCK", "user_id", bob).getDatas().stringValueWithKey("roster_id");
        String carls = ChatJobs.request(meet, null, "MEET_KNOCK", "user_id", carl).getDatas().stringValueWithKey("roster_id");
        assertTrue("knocks shown", waitFor(() -> knocks(fm).size() == 2));
        View dialog = knocks(fm).get(0).getView();
        assertTrue(ChatJobs.texts(dialog), ChatJobs.texts(dialog).contains("is waiting to join your meet"));
        tap(dialog.findViewById(R.id.btn_approve));
        assertTrue("let in", waitFor(() -> !Boolean.TRUE.equals(MxStore.getInstance().value(meet, roster, "is_waiting"))));
        assertTrue("Carl's dialog stands", waitFor(() -> knocks(fm).size() == 1
                && ChatJobs.texts(knocks(fm).get(0).getView()).contains("Carl is waiting")));
        tap(knocks(fm).get(0).getView().findViewById(R.id.btn_deny));
        assertTrue("Carl turned away", waitFor(() -> knocks(fm).isEmpty()
                && !Boolean.TRUE.equals(MxStore.getInstance().value(meet, carls, "is_waiting"))));

        Activity list = ParticipantJobsTest.participants(screen);
        assertTrue("listed", waitFor(() -> find(list.getWindow().getDecorView(), app.getString(R.string.Joined)) != null));
        assertNull("no deny or approve once let in", list.findViewById(R.id.iv_participant_deny));

        // Dan knocks while the list is open; his row's Deny and Approve read as his dialog's; Deny there, and he leaves the
        // list at once, and his dialog goes.
        String dan = MeetScreen.asUser(null, null, "USER_LOGIN", "unique_id", "dan@evrizo.test", "org_id", "org-evrizo.test",
                "first_name", "Dan").getDatas().stringValueWithKey("user_id");
        ChatJobs.request(meet, null, "MEET_KNOCK", "user_id", dan);
        assertTrue("Dan waiting", waitFor(() -> find(list.getWindow().getDecorView(), "Dan") != null && knocks(fm).size() == 1));
        View dans = knocks(fm).get(0).getView();
        assertEquals(ChatJobs.texts(dans.findViewById(R.id.btn_deny)), ChatJobs.texts(list.findViewById(R.id.iv_participant_deny)));
        assertEquals(ChatJobs.texts(dans.findViewById(R.id.btn_approve)),
                ChatJobs.texts(list.findViewById(R.id.iv_participant_participant_approve)));
        tap(list.findViewById(R.id.iv_participant_deny));
        assertTrue("Dan gone", waitFor(() -> find(list.getWindow().getDecorView(), "Dan") == null));
        assertTrue("his dialog gone", waitFor(() -> knocks(fm).isEmpty()));
    }

    /** The knock dialogs shown on the meet screen, in the order they came. */
    private static List<KnockInMeetDlg> knocks(FragmentManager fm) {
        List<KnockInMeetDlg> found = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof KnockInMeetDlg && f.getView() != null) {
                found.add((KnockInMeetDlg) f);
            }
            found.addAll(knocks(f.getChildFragmentManager()));
        }
        return found;
    }
}
