package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.AppJobs.notified;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Missed calls and voicemail in the server's communication log are notified when the history syncs:
 * one new missed call at the start gets a notification naming the caller; when the screen turns on,
 * a new voicemail and missed call together get the voicemail summary with both counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationJobsTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        anna.addLogItem("MISSED_CALL", "+46700000055", null, "Cai Dahl");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void missedCallsAndVoicemailAreNotified() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        Application app = RuntimeEnvironment.getApplication();
        String missed = app.getString(R.string.missed_call_single_notification_text) + " Cai Dahl";
        assertTrue("missed call notified", waitFor(() -> notified(missed) != null));
        assertEquals(app.getResources().getQuantityString(R.plurals.missed_call_notification_title, 1, app.getString(R.string.app_name)),
                shadowOf(notified(missed)).getContentTitle().toString());

        synchronized (server.store()) {
            anna.addLogItem("VOICEMAIL", "+46700000066", null, "Eva Holm");
            anna.addLogItem("MISSED_CALL", "+46700000055", null, "Cai Dahl");
        }
        // The history syncs each time the screen turns on, once the config is read.
        assertTrue("screen-on receiver", waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON))));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        String summary = "2 " + app.getString(R.string.missed_call_multiple_notification_text) + " & 1 "
                + app.getString(R.string.voice_mail_multiple_notification_text);
        assertTrue("voicemail notified", waitFor(() -> notified(summary) != null));
        assertEquals(app.getString(R.string.voice_mail_notification_title, app.getString(R.string.app_name)),
                shadowOf(notified(summary)).getContentTitle().toString());
    }
}
