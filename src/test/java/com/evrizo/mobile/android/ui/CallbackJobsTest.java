package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Callback job: with VoIP off and callback as the call setup, a placed call opens the callback screen, which asks the server to ring the user's mobile and connect it to the number. */
@RunWith(RobolectricTestRunner.class)
public class CallbackJobsTest {
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "eli", "Eli", "Falk", "+46700000005");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The callback screen shows the number and the server places a GSM callback from the user's mobile to it. */
    @Test
    public void callbackCallGoesThroughTheServer() throws Exception {
        // VoIP stays off; the call setup is "callback" instead of a direct GSM call.
        MainFragmentActivity main = AppJobs.activatedMain(server, user);
        AppSettings.getInstance().setString(AppSettings.SettingKey.CallSetup, "callback");
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the activities the start opened
        }
        CallsManager.getInstance().placeCall("+46 (70) 000-00 66", main, null, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CallbackCallActivity.class.getName(), intent.getComponent().getClassName());
        CallbackCallActivity screen = Robolectric.buildActivity(CallbackCallActivity.class, intent).setup().get();
        assertNotNull("number shown", AppJobs.find(screen.getWindow().getDecorView(), "+46 (70) 000-00 66"));

        assertTrue("callback placed", waitFor(() -> !server.store().calls.isEmpty()));
        JsonObject call = server.store().calls.values().iterator().next();
        assertEquals("CALLBACK", call.get("type").getAsString());
        assertEquals("+46700000005", call.get("from").getAsString());
        assertEquals("+46700000066", call.get("to").getAsString());
        assertTrue("via GSM", call.get("viaGsm").getAsBoolean());
        // The server's answer is broadcast to the screen as a success.
        assertTrue("success broadcast", waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "CALLBACK_SUCCESS".equals(i.getAction()) && i.getBooleanExtra("state", false))));
    }
}
