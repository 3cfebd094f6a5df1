package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * A room's meeting from Rooms: the room's Join meet has the server start the meet of the room's conference,
 * held by the collaboration service, and the meeting screen joins it; once its host has ended it, the row's Join
 * meet joins the room's meet again (two rooms in turn); once the server allows the user no web
 * meet, a conference's Join meet offers its dial-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMeetJobsTest {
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
    public void joinMeetOpensTheRoomsMeetElseOffersDialIn() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(ChatClient::isLinked));
        RoomJobsTest.teamChat("Design team");
        RoomJobsTest.teamChat("Ops");
        ConferenceWebMeetJobsTest.conference("Retro", "");
        RoomJobsTest.openRooms(main);
        RecyclerView rooms = shown(main).getView().findViewById(R.id.rv_chat_list);
        assertTrue("listed", waitFor(() -> RoomJobsTest.row(rooms, "Design team") != null && RoomJobsTest.row(rooms, "Ops") != null
                && RoomJobsTest.row(rooms, "Retro") != null));

        // Each room's meet, joined and ended by its host, is joined again from its row.
        for (String room : new String[] {"Design team", "Ops", "Design team", "Ops"}) {
            AppJobs.forgetStarted();
            tap(RoomJobsTest.row(rooms, room).findViewById(R.id.btn_join_meet));
            ConferenceWebMeetJobsTest.meetJoined(main);
            assertTrue(room + ": the server's meet", server.store().conferenceMeets.containsValue(LiveMeetManager.getInst().getMeetId()));
            MeetScreen.hostEnds();
        }

        // The server now allows the user no web meet.
        anna.disabledFeatures.add("FeatureCollaboration");
        tap(RoomJobsTest.row(rooms, "Retro").findViewById(R.id.btn_join_meet));
        assertTrue("dial-in dialog", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }
}
