package app.event.ui;

import static com.evrizo.mobile.android.AppJobs.clickable;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.started;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.diversion.ui.EventDetailsFragment;
import app.diversion.ui.EventListFragment;
import app.diversion.ui.RoomsFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Joining an event with collaboration on: the server schedules the event's web meeting, held by the
 * collaboration service, and the meeting screen joins it, and joins it again after the host ended it; where
 * the server refuses the web meeting, the dial-in dialog shows instead.
 */
@RunWith(RobolectricTestRunner.class)
public class EventWebMeetJobsTest {
    static StubServer server;
    static Store.User anna;
    static JsonObject standup;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        standup = event(server, anna, 1, "Standup", true);
        server.store().events.put(1, standup);
        server.store().events.put(2, event(server, anna, 2, "Review", false));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** An event of anna's on the server, started a minute ago, for half an hour. */
    static JsonObject event(StubServer server, Store.User anna, int id, String name, boolean webmeetAllowed) {
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        JsonObject e = JsonParser.parseString("{\"timeZone\": \"UTC\", \"recurringType\": \"NONE\", \"pincode\": \"123456\"}").getAsJsonObject();
        e.addProperty("id", id);
        e.addProperty("name", name);
        e.addProperty("webmeetAllowed", webmeetAllowed);
        e.addProperty("dateTimeStart", now.minus(1, ChronoUnit.MINUTES).toString());
        e.addProperty("dateTimeEnd", now.plus(30, ChronoUnit.MINUTES).toString());
        e.addProperty("dialInNumbers", server.store().dialInNumbers);
        JsonObject organizer = new JsonObject();
        organizer.addProperty("id", anna.address());
        organizer.addProperty("firstName", "Anna");
        organizer.addProperty("lastName", "Berg");
        e.add("organizer", organizer);
        return e;
    }

    @Test
    public void joinStartsTheWebMeetingElseOffersDialIn() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        AppJobs.open(main, "Rooms");
        assertTrue(waitFor(() -> shown(main) instanceof RoomsFragment && !main.getSlidingMenu().isMenuShowing()));
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.menu_meets));
        assertTrue("events listed", waitFor(() -> shown(main) instanceof EventListFragment
                && find(shown(main).getView(), "Standup") != null && find(shown(main).getView(), "Review") != null));

        // Web meeting allowed: the server's meet for the event, held by the collaboration service, is joined.
        join(main, "Standup");
        assertTrue("meeting started", waitFor(() -> started(main, MeetActivity.class) != null));
        assertEquals(standup.get("belrazoMeetId").getAsString(), started(main, MeetActivity.class).getStringExtra("meetId"));
        Robolectric.buildActivity(MeetActivity.class, started(main, MeetActivity.class)).setup();
        assertTrue("meet joined", waitFor(LiveMeetManager::isMeetInProgress));
        assertEquals(standup.get("belrazoMeetId").getAsString(), LiveMeetManager.getInst().getMeetId());

        // The host ends the meet on the meet screen; back on the event's details, join joins its meet again.
        MeetScreen.hostEnds();
        assertTrue("details again", waitFor(() -> shown(main) instanceof EventDetailsFragment && shown(main).isResumed()));
        AppJobs.forgetStarted();
        tap(find(shown(main).getView(), Button.class));
        app.diversion.ui.ConferenceWebMeetJobsTest.meetJoined(main);
        assertEquals(standup.get("belrazoMeetId").getAsString(), LiveMeetManager.getInst().getMeetId());

        // Web meeting refused by the server: the dial-in dialog is offered.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("back to the list", waitFor(() -> shown(main) instanceof EventListFragment && shown(main).isResumed()));
        join(main, "Review");
        assertTrue("dial-in dialog", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 0);
    }

    /** Opens the event's details and taps join. */
    static void join(MainFragmentActivity main, String name) throws InterruptedException {
        tap(clickable(find(shown(main).getView(), name)));
        assertTrue("details", waitFor(() -> shown(main) instanceof EventDetailsFragment && shown(main).isResumed()
                && find(shown(main).getView(), name) != null));
        Button join = find(shown(main).getView(), Button.class);
        assertEquals(View.VISIBLE, join.getVisibility());
        tap(join);
    }
}
