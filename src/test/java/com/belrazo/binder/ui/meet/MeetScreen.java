package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test steps shared by the in-meet job tests: a meet I started, shown on the meet screen, and the
 * screens and menus it opens. The embedded UI keeps the first Application it is given in a static,
 * so each of those tests runs alone in its class (surefire runs a JVM per class).
 */
public final class MeetScreen {
    private MeetScreen() {
    }

    /** Links anna@evrizo.test, starts a meet and shows the meet screen. */
    public static ActivityController<LiveMeetActivity> started() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        ChatJobs.link("anna@evrizo.test");
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = "Standup";
        startMeet(config);
        Navigator.navigateToMeet(app, new Bundle());
        return Robolectric.buildActivity(LiveMeetActivity.class, nextScreen()).setup().visible();
    }

    /** Starts a meet of the linked user with the config; its key. */
    public static String startMeet(MxSessionProvider.MxSessionConfig config) throws InterruptedException {
        AtomicReference<String> key = new AtomicReference<>();
        LiveMeetManager.getInst().startMeet(config, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetKey) {
                key.set(meetKey);
            }

            @Override
            public void onMeetStartFailed(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        }, null);
        assertTrue("meet started", waitFor(() -> key.get() != null));
        return key.get();
    }

    /** The next screen of the app started, past the permission requests. */
    public static Intent nextScreen() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The meet screen the app opened for its joined meet: the host ends the meet there (End, confirmed) and it closes. */
    public static void hostEnds() throws InterruptedException {
        ends(Robolectric.buildActivity(LiveMeetActivity.class, nextScreen()).setup().visible().get());
    }

    /** The meet screen's End, confirmed: the meet is over for me and the screen closes. */
    public static void ends(LiveMeetActivity screen) throws InterruptedException {
        com.evrizo.mobile.android.AppJobs.tap(screen.findViewById(R.id.btn_end_meet));
        com.evrizo.mobile.android.AppJobs.tap(((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue("meet over", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
    }

    /** The container screen just opened, showing a fragment of the class. */
    public static Activity shown(Class<?> fragment) {
        Intent intent = nextScreen();
        assertEquals(fragment.getName(), intent.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
    }

    /**
     * The meet screen as the host reaches it: the server stand-in started with anna, her activation, a room
     * of hers with her event Standup (web meet allowed), then Rooms › Meets › Standup › Join; the meeting
     * screen joins the meet the server made for the event.
     */
    public static ActivityController<LiveMeetActivity> fromHost() throws InterruptedException {
        stubserver.StubServer server = stubserver.StubServer.start(0);
        stubserver.Store.User anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        com.evrizo.mobile.android.ui.MainFragmentActivity main = com.evrizo.mobile.android.AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(ChatClient::isLinked));
        com.google.gson.JsonObject standup = event(server, 1, "Standup",
                app.diversion.ui.RoomJobsTest.teamChat("Team").getId(), anna);
        synchronized (server.store()) {
            server.store().events.put(1, standup);
        }
        joinFromMeets(main, "Standup");
        assertTrue("meet joined", waitFor(LiveMeetManager::isMeetInProgress));
        return Robolectric.buildActivity(LiveMeetActivity.class, nextScreen()).setup().visible();
    }

    /**
     * An event of the organizer with the participants on the server, started a minute ago for half
     * an hour, its web meet allowed, held in the room of the binder id.
     */
    public static com.google.gson.JsonObject event(stubserver.StubServer server, int id, String name, String binderId,
            stubserver.Store.User organizer, stubserver.Store.User... participants) {
        com.google.gson.JsonObject event = com.google.gson.JsonParser.parseString("{\"timeZone\": \"UTC\", "
                + "\"recurringType\": \"NONE\", \"pincode\": \"123456\", \"webmeetAllowed\": true}").getAsJsonObject();
        java.time.Instant now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
        event.addProperty("id", id);
        event.addProperty("name", name);
        event.addProperty("belrazoBinderId", binderId);
        event.addProperty("dateTimeStart", now.minusSeconds(60).toString());
        event.addProperty("dateTimeEnd", now.plusSeconds(1800).toString());
        event.addProperty("dialInNumbers", server.store().dialInNumbers);
        com.google.gson.JsonObject by = new com.google.gson.JsonObject();
        by.addProperty("id", organizer.address());
        by.addProperty("firstName", organizer.firstName);
        event.add("organizer", by);
        com.google.gson.JsonArray invited = new com.google.gson.JsonArray();
        for (stubserver.Store.User participant : participants) {
            com.google.gson.JsonObject p = new com.google.gson.JsonObject();
            p.addProperty("id", participant.address());
            invited.add(p);
        }
        event.add("participants", invited);
        return event;
    }

    /**
     * From the main screen: Rooms › Meets › the event › Join, by touch; the host's MeetActivity is built
     * from the meet intent the Join started (it joins the meet, or opens its waiting room).
     */
    public static void joinFromMeets(com.evrizo.mobile.android.ui.MainFragmentActivity main, String name) throws InterruptedException {
        com.evrizo.mobile.android.AppJobs.open(main, "Rooms");
        assertTrue("left menu closed", waitFor(() -> !main.getSlidingMenu().isMenuShowing()));
        assertTrue("rooms", waitFor(() -> com.evrizo.mobile.android.AppJobs.shown(main) instanceof app.diversion.ui.RoomsFragment
                && com.evrizo.mobile.android.AppJobs.shown(main).isResumed()));
        com.evrizo.mobile.android.AppJobs.tapOverflowItem(main.findViewById(com.evrizo.mobile.android.R.id.toolbar),
                main.getString(com.evrizo.mobile.android.R.string.menu_meets));
        android.widget.TextView[] event = new android.widget.TextView[1];
        assertTrue(name + " listed", waitFor(() -> (event[0] = com.evrizo.mobile.android.AppJobs.find(
                com.evrizo.mobile.android.AppJobs.shown(main).getView(), name)) != null));
        com.evrizo.mobile.android.AppJobs.tap(com.evrizo.mobile.android.AppJobs.clickable(event[0]));
        android.widget.Button[] join = new android.widget.Button[1];
        assertTrue("details", waitFor(() -> com.evrizo.mobile.android.AppJobs.shown(main) instanceof app.diversion.ui.EventDetailsFragment
                && com.evrizo.mobile.android.AppJobs.shown(main).isResumed()
                && (join[0] = com.evrizo.mobile.android.AppJobs.find(com.evrizo.mobile.android.AppJobs.shown(main).getView(), android.widget.Button.class)) != null
                && join[0].isShown() && join[0].getWidth() > 0));
        com.evrizo.mobile.android.AppJobs.tap(join[0]);
        Class<?> host = com.evrizo.mobile.android.belrazo.MeetActivity.class;
        assertTrue("meeting started", waitFor(() -> com.evrizo.mobile.android.AppJobs.started(main, host) != null));
        Robolectric.buildActivity(com.evrizo.mobile.android.belrazo.MeetActivity.class,
                com.evrizo.mobile.android.AppJobs.started(main, host)).setup();
    }

    /**
     * Bob, on his own device, joins the meet on the screen, takes its presenter's role and shares his screen
     * through the SDK core; with false, he stops sharing.
     */
    public static void bobShares(boolean sharing) {
        asUser(bob(sharing), LiveMeetManager.getInst().getBinderObject().getObjectId(), "MEET_SET_SCREEN_SHARE",
                "is_sharing", sharing);
    }

    /**
     * Bob, on his own device, joins the meet on the screen, takes its presenter's role and presents a new whiteboard
     * file of that name in it through the SDK core; its page's id. With null, he stops presenting.
     */
    public static String bobPresents(String name) {
        String meet = LiveMeetManager.getInst().getBinderObject().getObjectId();
        String bob = bob(name != null);
        String page = name == null ? null : asUser(bob, meet, "CREATE_FILE", "name", name, "page_type", 0)
                .getDatas().stringValueWithKey("page_id");
        asUser(bob, meet, "MEET_SET_SHARING_PAGE", "page_id", page);
        return page;
    }

    /** Bob signed in on his device; as he starts to share, he joins the meet and takes its presenter's role. */
    private static String bob(boolean starts) {
        String bob = asUser(null, null, "USER_LOGIN", "unique_id", "bob@evrizo.test", "org_id", "org-evrizo.test")
                .getDatas().stringValueWithKey("user_id");
        if (starts) {
            String roster = asUser(bob, null, "MEET_JOIN", "session_key", LiveMeetManager.getInst().getMeetId())
                    .getDatas().stringValueWithKey("roster_id");
            asUser(bob, LiveMeetManager.getInst().getBinderObject().getObjectId(), "MEET_SET_PRESENTER", "roster_id", roster);
        }
        return bob;
    }

    /** A request of another user's (null: not yet signed in), from their own device, to the SDK core; its successful answer. */
    public static com.belrazo.isdk.protocol.JsonResponse asUser(String user, String objectId, String type, Object... data) {
        com.belrazo.isdk.protocol.JsonRequest request = new com.belrazo.isdk.protocol.JsonRequest(type);
        request.setRequestId(java.util.UUID.randomUUID().toString());
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        com.belrazo.isdk.protocol.JsonResponse response = com.belrazo.isdk.core.MxRequestDispatcher.serve(user, request);
        assertEquals(type, com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.SUCCESS, response.getCodeType());
        return response;
    }

    /** The panels (fragments) in the meet screen's pager holder, a second on. */
    public static long panels(LiveMeetActivity screen) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return screen.getSupportFragmentManager().getFragments().stream().flatMap(meet -> meet.getChildFragmentManager()
                .getFragments().stream()).filter(panel -> panel.getId() == R.id.fl_pager_holder).count();
    }

    /** Taps the row with the text in the dialog's list, as a finger does. */
    public static void tapItem(AlertDialog dialog, String text) throws InterruptedException {
        android.widget.TextView[] row = new android.widget.TextView[1];
        assertTrue(text + " in the menu", waitFor(() -> (row[0] = com.evrizo.mobile.android.AppJobs.find(dialog.getListView(), text)) != null));
        com.evrizo.mobile.android.AppJobs.tap(row[0]);
        // The list takes the tap once its pressed state has shown; then the menu closes.
        assertTrue("menu closed", waitFor(() -> !dialog.isShowing()));
    }
}
