package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.widgets.ActivityDialogNew;
import com.evrizo.mobile.android.widgets.PresenceWidgetProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The broadcasts the manifest registers the app for: an update of the app tidies its notification
 * channels and stores the version; the device's boot starts the VoIP engine of an activated app; the home-screen
 * widget's activity row opens the activity list (ActivityDialogNew, the one activity screen the widget opens); a music
 * player's track becomes the presence note.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000006");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void anUpdateDropsTheOldChannelAndStoresTheVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("evrizo_app_notifications_channel", "old", NotificationManager.IMPORTANCE_DEFAULT));

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotificationChannel("evrizo_app_notifications_channel"));
        assertEquals("6.17.2.8572", AppSettings.getInstance().getString(AppSettings.SettingKey.AppVersion, ""));
    }

    /** Boot: an activated app takes a wake lock, starts the engine and fetches the call history it missed. */
    @Test
    public void theBootSyncsTheHistoryOnceActivated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing before the activation", ShadowPowerManager.getLatestWakeLock());

        Store.User anna = server.store().users.values().iterator().next();
        // Activated, and the main screen has loaded the user's config once before the restart.
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, AppJobs.activate(server, anna)).setup();
        assertTrue("user config loaded", waitFor(() -> AppSettings.getInstance().isLoggedIn()));
        main.pause().stop().destroy();
        String itemId = anna.addLogItem("MISSED_CALL", "+46700000088", null, "Eva Ek").get("itemId").getAsString();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(EvrizoApplication.getInstance().getMainController().getEngine().isStarted());
        assertTrue("missed call fetched", waitFor(() -> {
            try (Cursor cursor = app.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI, null,
                    "itemId = ?", new String[]{itemId}, null)) {
                return cursor != null && cursor.getCount() == 1;
            }
        }));
    }

    /**
     * A music player's play-state broadcast without track details is passed over; the next one, with
     * its track, becomes the user's presence note on the server.
     */
    @Test
    public void aMusicBroadcastWithoutTrackIsPassedOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User anna = server.store().users.values().iterator().next();
        AppJobs.activatedMain(server, anna);

        app.sendBroadcast(new Intent("com.android.music.playstatechanged").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.android.music.metachanged").setPackage(app.getPackageName())
                .putExtra("artist", "Ane Brun").putExtra("album", "Leave Me Breathless").putExtra("track", "Halo"));
        assertTrue("the server stores the note", waitFor(() ->
                "Halo - Leave Me Breathless by Ane Brun".equals(anna.presence.get("note").getAsString())));
    }

    /** The home-screen widget's activity row opens the activity list; the activity tapped there reaches the server. */
    @Test
    public void theWidgetsActivityListSetsTheActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User anna = server.store().users.values().iterator().next();
        AppJobs.activatedMain(server, anna);
        Activity home = homeScreenWithTheWidget(app);

        AppJobs.tap(home, R.id.activityRow);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDialogNew.class.getName(), list.getComponent().getClassName());
        ActivityDialogNew dialog = Robolectric.buildActivity(ActivityDialogNew.class, list).setup().visible().get();
        assertTrue("listed", waitFor(() -> AppJobs.find(dialog.getWindow().getDecorView(), "In a meeting") != null));
        AppJobs.tap(AppJobs.clickable(AppJobs.find(dialog.getWindow().getDecorView(), "In a meeting")));
        assertTrue("the server stores it", waitFor(() ->
                "meeting".equals(anna.presence.getAsJsonObject("activity").get("id").getAsString())));
        assertTrue(dialog.isFinishing());
    }

    /** A home screen showing the presence widget, drawn with the activated user's presence. */
    public static Activity homeScreenWithTheWidget(Application app) throws InterruptedException {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(PresenceWidgetProvider.class, R.layout.widget_presence_new);
        assertTrue("widget drawn", waitFor(() -> AppJobs.find(shadowOf(widgets).getViewFor(widgetId), "Available") != null));
        Activity home = Robolectric.buildActivity(Activity.class).setup().visible().get();
        home.setContentView(shadowOf(widgets).getViewFor(widgetId));
        return home;
    }
}
