/*
 * Checks that an activated, signed-in app starts MXRemoteNotificationService with its start action
 * and the SDK's WSS domain. It also checks that the service, started from that same intent, runs
 * in the foreground. One stub server and user are shared by the class: they are created before its
 * tests and the server is stopped after them.
 */
package com.belrazo.binder.ui.notification;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.settings.BelrazoHelper;
import stubserver.Store;
import stubserver.StubServer;

/**
 * The background push service: the activated app signs its user in to the embedded UI, which
 * starts the service with the collaboration server's domains; the service runs the SDK for pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Static so that startServer can set these fields once for the whole class and stopServer can
     * stop the same server.
     */
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "bo", "Bo", "Lind", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void signingInStartsThePushService() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, user);
        // The search for a started service begins only after the helper reports the link.
        assertTrue("linked", waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));

        AtomicReference<Intent> start = new AtomicReference<>();
        // Started services are taken one by one until the notification service's intent appears,
        // and all others are skipped. The AtomicReference carries the match out of the lambda.
        assertTrue("service started", waitFor(() -> {
            Intent next = shadowOf(main.getApplication()).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(MXRemoteNotificationService.class.getName())) {
                start.set(next);
            }
            return start.get() != null;
        }));
        assertEquals(MXRemoteNotificationService.ACTION_START_NOTIFICATION, start.get().getAction());
        // The WSS domain extra must equal the one the SDK delegate holds, so the service points at
        // the server the app signed in to.
        assertEquals(ChatClientDelegateImpl.getInstance().getWssDomain(),
                start.get().getStringExtra(MXRemoteNotificationService.KEY_WSS_DOMAIN));
        // The captured intent is replayed into a Robolectric-built service; startCommand(0, 1)
        // passes no flags and start id 1.
        MXRemoteNotificationService service = Robolectric.buildService(MXRemoteNotificationService.class, start.get())
                .create().startCommand(0, 1).get();
        // The shadow records the notification passed to startForeground, so a non-null one means
        // the service went to the foreground while handling the start.
        assertNotNull("runs in the foreground", shadowOf(service).getLastForegroundNotification());
    }
}
