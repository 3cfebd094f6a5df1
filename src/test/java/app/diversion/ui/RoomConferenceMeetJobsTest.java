/*
 * Drives the app under Robolectric against a stub server, which is started once for the class with
 * one user, Anna. The test plans a conference in a team chat and opens that room's details from
 * the rooms list. It taps the conference's web meet and goes back while the stub store is locked,
 * then checks that no meeting screen starts. It then reopens the details, taps web meet again, and
 * checks that the meet joined is one the server recorded for a conference.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.started;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/**
 * A room's details: the web meet of a conference planned in the room, starting now, has the server start the
 * conference's meet, held by the collaboration service, and the meeting screen joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomConferenceMeetJobsTest {
    /**
     * Set once in startServer and shared by every test of the class, so the server and user
     * outlive each test.
     */
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void webMeetInARoomsDetailsJoinsTheConferencesMeet() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(ChatClient::isLinked));
        // Passing the team chat's id ties the conference to that room, which is what lists it in
        // the room's details.
        ConferenceWebMeetJobsTest.conference("Design review", RoomJobsTest.teamChat("Design team").getId());
        RoomJobsTest.openRooms(main);
        RecyclerView rooms = shown(main).getView().findViewById(R.id.rv_chat_list);
        assertTrue("listed", waitFor(() -> RoomJobsTest.row(rooms, "Design team") != null));

        tap(RoomJobsTest.row(rooms, "Design team").findViewById(R.id.room_more));
        assertTrue("room details", waitFor(() -> shown(main) instanceof RoomsDetailsFragment
                && find(shown(main).getView(), "Design review") != null));
        // Web meet, then back before the server answers: no meeting opens, nothing fails.
        synchronized (server.store()) {
            // Any server work that locks the same store waits until this block ends, so the back
            // press lands before the meet request is answered.
            tap(RoomJobsTest.row(shown(main).getView().findViewById(R.id.rv_chat_list), "Design review").findViewById(R.id.button2));
            main.getOnBackPressedDispatcher().onBackPressed();
            assertTrue("rooms again", waitFor(() -> shown(main) instanceof RoomsFragment && shown(main).isResumed()));
        }
        // The lock is released by now, so a late answer could arrive. This checks that it starts
        // no MeetActivity during the shorter wait given by 3.
        assertFalse("no meeting", waitFor(() -> started(main, MeetActivity.class) != null, 3));

        // Looked up again rather than reusing rooms, since going back can give the fragment a new
        // view.
        RecyclerView roomsAgain = shown(main).getView().findViewById(R.id.rv_chat_list);
        assertTrue("listed again", waitFor(() -> RoomJobsTest.row(roomsAgain, "Design team") != null));
        tap(RoomJobsTest.row(roomsAgain, "Design team").findViewById(R.id.room_more));
        assertTrue("room details", waitFor(() -> shown(main) instanceof RoomsDetailsFragment
                && find(shown(main).getView(), "Design review") != null));
        View webMeet = RoomJobsTest.row(shown(main).getView().findViewById(R.id.rv_chat_list), "Design review").findViewById(R.id.button2);
        assertEquals(View.VISIBLE, webMeet.getVisibility());
        tap(webMeet);
        ConferenceWebMeetJobsTest.meetJoined(main);
        // Matches the meet the meeting manager holds against the meets the stub store recorded for
        // conferences, so joining some other meet would fail.
        assertTrue("the server's meet", server.store().conferenceMeets.containsValue(LiveMeetManager.getInst().getMeetId()));
    }
}
