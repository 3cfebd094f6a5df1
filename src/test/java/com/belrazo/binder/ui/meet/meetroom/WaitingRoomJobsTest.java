/*
 * Drives the join-with-approval path end to end against a stub server. The owner's account,
 * through MeetScreen.asUser requests, creates a room, turns on member approval and starts a meet,
 * and the meet's session key is stored on a calendar event shared with the signed-in user. That
 * user joins from the Meets list and lands on the waiting-room fragment hosted in MXStackActivity,
 * then minimises it to a floating window and reopens it from there. Once the owner approves that
 * user's roster entry, the next screen must be the live meet. Each screen change is read through
 * next, which polls MeetScreen.nextScreen for the following intent.
 */
package com.belrazo.binder.ui.meet.meetroom;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Joining a meet in a room whose owner lets people in, from the host (Rooms › Meets › the owner's
 * event › Join): the host's meet screen opens the waiting room; it is minimised to the waiting bar and reopened from it; once the owner lets me in, the
 * meet screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomJobsTest {

    @Test
    public void iWaitUntilTheOwnerLetsMeIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(0);
        Store.User anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        Store.User bob = server.store().addUser("evrizo.test", "bob", "Bob", "Stone", "+46700000003");
        // Bob's room lets people in; the web meet of his event is held in it, started by him.
        String bobId = MeetScreen.asUser(null, null, "USER_LOGIN", "unique_id", bob.address(), "org_id", "org-evrizo.test",
                "first_name", "Bob").getDatas().stringValueWithKey("user_id");
        // The board id returned here is the room that every later owner request targets, and where
        // the roster entry is looked up at the end.
        String room = MeetScreen.asUser(bobId, null, "CREATE_BOARD", "name", "Bob's room").getDatas().stringValueWithKey("board_id");
        // The test relies on this flag to send the joiner to the waiting room. If it is off, the
        // fragment check in waitingRoom fails on the first screen after Join.
        MeetScreen.asUser(bobId, room, "BOARD_UPDATE", "is_member_approve_enabled", true);
        // Event 1 lists both users, so it shows in the signed-in user's Meets list; the meet id is
        // added to it before it is stored.
        JsonObject review = MeetScreen.event(server, 1, "Design review", room, bob, anna);
        // The session key of the meet started here is stored on the event, which links the event's
        // Join to this running meet.
        review.addProperty("belrazoMeetId", MeetScreen.asUser(bobId, room, "MEET_START", "name", "Bob's room").getDatas()
                .stringValueWithKey("session_key"));
        // The put runs under the store's own monitor, so it cannot interleave with any other code
        // that synchronises on the same store object.
        synchronized (server.store()) {
            server.store().events.put(1, review);
        }
        // The app under test runs as the invited user; the owner acts only through server
        // requests.
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        // The roster lookup below needs the current user id, so the test first waits until the SDK
        // reports it is linked.
        assertTrue("linked", waitFor(ChatClient::isLinked));
        String me = MxStore.getInstance().getCurrentUserId();

        MeetScreen.joinFromMeets(main, "Design review");
        // The first screen after Join must host the waiting-room fragment; a join that goes
        // straight into the meet fails here.
        Activity waiting = waitingRoom();
        // The notice names the owner through x_has_been_notified, formatted with the first name
        // the owner logged in with.
        assertTrue("waiting", ChatJobs.shows(waiting, app.getString(R.string.x_has_been_notified, "Bob")));
        tap(waiting.findViewById(R.id.btn_right_image));
        // Robolectric's window-manager shadow keeps the views added to it, and the last one is
        // taken as the minimised bar. If no window was added, get(size - 1) throws.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        View bar = windows.get(windows.size() - 1).findViewById(R.id.waiting_room_minimize_status);
        // Tapping the bar must start the waiting-room screen again, and waitingRoom checks the
        // fragment class on that new intent.
        tap(bar);
        waitingRoom();

        // This is the waiting user's roster entry in the room; get(0) throws if the join created
        // none.
        String roster = MxStore.getInstance().findItems(room, "roster", "user_id", me).get(0);
        MeetScreen.asUser(bobId, room, "MEET_APPROVE", "roster_id", roster);
        // The owner's approval is the only step after the reopen, so the next intent must start
        // the live meet activity.
        assertEquals(LiveMeetActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Waits for the next screen and checks that it hosts AnonymousWaitingRoomFragment. It then
     * builds that screen through setup to resumed and visible, so its views can be found and
     * tapped.
     */
    private static Activity waitingRoom() throws InterruptedException {
        Intent intent = next();
        assertEquals(AnonymousWaitingRoomFragment.class.getName(), intent.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
    }

    private static Intent next() throws InterruptedException {
        // A lambda may capture only effectively final locals, so this one-element array carries
        // the polled intent out of it.
        Intent[] next = new Intent[1];
        // nextScreen is called again until it returns an intent; a false result from waitFor fails
        // with "next screen".
        assertTrue("next screen", waitFor(() -> (next[0] = MeetScreen.nextScreen()) != null));
        return next[0];
    }
}
