/*
 * Starts a stub server once for the class and adds one user to it. The app is activated as that
 * user through AppJobs. Two pushes are then handed straight to the message service's
 * onMessageReceived, and the notification posted under id 123880 is read back after each one. The
 * second push uses the same id, so reading it again returns the notification that replaced the
 * first.
 */
package com.belrazo.sdk.notification;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/**
 * A push of the collaboration (a comment in a binder, then to-do reminders) reaches the activated app and
 * is shown as a notification with the text NotificationHelper makes of it (the push names the signed-in user).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTextJobsTest {
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        // Port 0 is passed here; activate later reads the actual port through server.port().
        server = StubServer.start(0);
        // activate types this user's mobile number and waits for the server to set
        // user.activationCode.
        user = server.store().addUser("evrizo.test", "bo", "Bo", "Lind", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped only after every test of the class has run.
        server.stop();
    }

    @Test
    public void aCommentPushIsShownWithItsText() throws Exception {
        // This goes online, runs the SMS activation against the stub server and shows the main
        // screen; each activation wait allows up to thirty seconds.
        MainFragmentActivity main = AppJobs.activatedMain(server, user);
        // Both waits run the main looper for up to ten seconds each, and both must pass before any
        // push is handed in.
        assertTrue("collaboration on", waitFor(CollaborationManager::isCollaborationEnabled));
        assertTrue("linked", waitFor(ChatClient::isLinked));

        // The user_id is the signed-in user's id; action_loc_key picks the text and arg2 fills it
        // in.
        RemoteMessage push = new RemoteMessage.Builder(main.getString(R.string.gcm_defaultSenderId))
                .addData("belrazo", "")
                .addData("action_loc_key", "MCA")
                .addData("arg2", "Ben Baker")
                .addData("arg3", "Lunch at noon?")
                .addData("board_name", "Team")
                .addData("user_id", SdkFactory.getBinderSdk().getUserId())
                .build();
        // The service is built and called directly, so no messaging service is involved.
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(push);

        NotificationManager manager = main.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(123880);
        assertNotNull("notification shown", shown);
        assertEquals("Team", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The expected text comes from the MCM resource formatted with arg2, so the check follows
        // any change to that string's wording.
        assertEquals(main.getString(R.string.MCM, "Ben Baker"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A to-do reminders push (FRAA) that follows names its count with the reminders' text, not an invitation's.
        RemoteMessage reminders = new RemoteMessage.Builder(main.getString(R.string.gcm_defaultSenderId))
                .addData("belrazo", "")
                .addData("action_loc_key", "FRAA")
                .addData("arg1", "3")
                .addData("user_id", SdkFactory.getBinderSdk().getUserId())
                .build();
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(reminders);
        // The same id is read again, and the shadow returns the notification the reminders push
        // posted in place of the first.
        shown = shadowOf(manager).getNotification(123880);
        // The count from arg1 fills the FRAM resource, which holds the reminders' text.
        assertEquals(main.getString(R.string.FRAM, "3"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
