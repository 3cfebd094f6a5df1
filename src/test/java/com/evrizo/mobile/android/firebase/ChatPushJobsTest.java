/*
 * Activates anna and waits for the chat client to link. It then builds a messaging push carrying
 * chat fields and the SDK's user id, and hands it straight to the app's FirebaseMessageReceiver.
 * The resulting notification is read back through the shadow NotificationManager.
 */
package com.evrizo.mobile.android.firebase;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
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
 * A chat push from the collaboration service naming the signed-in user, as the activated app receives it:
 * the message is shown as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPushJobsTest {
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
    public void aChatPushForTheUserIsShown() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(ChatClient::isLinked));

        // The sender id comes from the app's own resources, and user_id is the linked SDK user, so
        // the push names the signed-in user.
        RemoteMessage push = new RemoteMessage.Builder(main.getString(R.string.gcm_defaultSenderId))
                .addData("belrazo", "1")
                .addData("action_loc_key", "MCA")
                .addData("board_id", "B-team")
                .addData("board_name", "Team")
                .addData("user_id", SdkFactory.getBinderSdk().getUserId())
                .addData("body", "Bob Lind: lunch at noon?")
                .build();
        // Creates the service and calls onMessageReceived directly, the entry point the messaging
        // library uses on delivery.
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(push);

        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertTrue("shown", waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The title must come from board_name and the text from body.
        assertEquals("Team", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob Lind: lunch at noon?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
