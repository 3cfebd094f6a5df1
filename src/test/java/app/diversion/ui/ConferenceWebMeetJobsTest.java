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

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.chat.settings.BelrazoHelper;
import stubserver.Store;
import stubserver.StubServer;

/**
 * A conference's web meeting with collaboration on: from the details of a conference planned in a room the
 * server makes the conference's meet, which the collaboration service holds, and the meeting screen joins it
 * (the conference carries no meet id of its own), and once its host has ended it, joins it again; from the
 * list's web meeting button, a meet the collaboration service does not hold falls back to the dial-in dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceWebMeetJobsTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        anna.disabledFeatures.add("FeatureConferenceEnhanced");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void webMeetingOpensItsMeetElseOffersDialIn() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));
        Conference teamSync = conference("Team sync", RoomJobsTest.teamChat("Team").getId());
        conference("Retro", "");

        AppJobs.open(main, "Rooms");
        assertTrue(waitFor(() -> shown(main) instanceof RoomsFragment && !main.getSlidingMenu().isMenuShowing()));
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.menu_meets));
        assertTrue("conferences listed", waitFor(() -> shown(main) instanceof ConferenceListFragment
                && find(shown(main).getView(), "Team sync") != null && find(shown(main).getView(), "Retro") != null));

        // The list's web meeting button: the server names a meet the collaboration service no longer holds.
        synchronized (server.store()) {
            server.store().conferenceMeets.put(retroId(main), "999999999");
        }
        View retro = (View) find(shown(main).getView(), "Retro").getParent();
        assertEquals(View.VISIBLE, retro.findViewById(R.id.button2).getVisibility());
        tap(retro.findViewById(R.id.button2));
        assertTrue("dial-in dialog", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();

        // Web meeting from the details, then back before the server answers: no meeting opens, nothing fails.
        tap((View) find(shown(main).getView(), "Team sync").getParent());
        assertTrue("details", waitFor(() -> shown(main) instanceof ConferenceDetailsFragment && shown(main).isResumed()));
        synchronized (server.store()) {
            tap(shown(main).getView().findViewById(R.id.web_meet_button));
            main.getOnBackPressedDispatcher().onBackPressed();
            assertTrue("list again", waitFor(() -> shown(main) instanceof ConferenceListFragment && shown(main).isResumed()));
        }
        assertFalse("no meeting", waitFor(() -> started(main, MeetActivity.class) != null, 3));

        // From the details: the server makes Team sync's meet, held by the collaboration service, which is joined.
        tap((View) find(shown(main).getView(), "Team sync").getParent());
        assertTrue("details", waitFor(() -> shown(main) instanceof ConferenceDetailsFragment && shown(main).isResumed()));
        View webMeet = shown(main).getView().findViewById(R.id.web_meet_button);
        assertEquals(View.VISIBLE, webMeet.getVisibility());
        tap(webMeet);
        meetJoined(main);
        assertEquals(started(main, MeetActivity.class).getStringExtra("meetId"), LiveMeetManager.getInst().getMeetId());

        // The host ends the meet (End, confirmed); back on the details, Web meet joins the conference's meet again.
        MeetScreen.hostEnds();
        AppJobs.forgetStarted();
        assertTrue("details again", waitFor(() -> shown(main) instanceof ConferenceDetailsFragment && shown(main).isResumed()));
        tap(shown(main).getView().findViewById(R.id.web_meet_button));
        meetJoined(main);
        synchronized (server.store()) {
            assertEquals(server.store().conferenceMeets.get(teamSync.getId()), LiveMeetManager.getInst().getMeetId());
        }
    }

    static String retroId(MainFragmentActivity main) {
        View retro = (View) find(shown(main).getView(), "Retro").getParent();
        return (String) retro.getTag(R.id.TAG_VIEW_HOLDER);
    }

    /** A conference of the signed-in user in the engine's conference service, starting now, planned in the room ("" for none). */
    static Conference conference(String name, String room) throws InterruptedException {
        ConferenceImpl conference = new ConferenceImpl();
        conference.setName(name);
        conference.setBinderId(room);
        conference.setStartTime(new Date(System.currentTimeMillis() - 60_000));
        conference.setEndTime(new Date(System.currentTimeMillis() + 30 * 60_000));
        AtomicReference<Conference> created = new AtomicReference<>();
        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().createConference(conference,
                new AsyncCompletion<Conference>() {
                    @Override
                    public void onSuccess(AsyncResult<Conference> result) {
                        created.set(result.getResult());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        throw new AssertionError(t);
                    }
                });
        assertTrue(name, waitFor(() -> created.get() != null));
        return created.get();
    }

    /** The meeting screen the app started opens and joins its meet. */
    public static void meetJoined(MainFragmentActivity main) throws InterruptedException {
        assertTrue("meeting started", waitFor(() -> started(main, MeetActivity.class) != null));
        Robolectric.buildActivity(MeetActivity.class, started(main, MeetActivity.class)).setup();
        assertTrue("meet joined", waitFor(LiveMeetManager::isMeetInProgress));
    }
}
