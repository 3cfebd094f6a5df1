package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The meet of someone else joined from the host: Ben's event, to which he invited me, from Rooms ›
 * Meets › its Join; the host's MeetActivity joins the meet the server made for Ben, then I leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetJoinJobsTest {

    @Test
    public void joinsTheMeetOfAnotherFromTheHostAndLeavesIt() throws Exception {
        StubServer server = StubServer.start(0);
        Store.User anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        Store.User ben = server.store().addUser("evrizo.test", "ben", "Ben", "Stone", "+46700000003");
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(ChatClient::isLinked));
        synchronized (server.store()) {
            server.store().events.put(1, MeetScreen.event(server, 1, "Ben's review", "B1", ben, anna));
        }

        MeetScreen.joinFromMeets(main, "Ben's review");
        assertTrue("joined", waitFor(LiveMeetManager::isMeetInProgress));
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class, MeetScreen.nextScreen()).setup().visible().get();
        assertFalse("Ben hosts it", LiveMeetManager.getInst().isHost());
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());

        MeetScreen.ends(screen);
    }
}
