/*
 * Activates a user whose voicemail download is turned off and who has one voicemail and one missed
 * call. The test then walks the left menu from History to Voicemail and taps the voicemail row's
 * second action. It builds the callback activity from the intent that tap started and checks the
 * call the store recorded.
 */
package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** Voicemail from the left menu lists the voicemails, not the calls; without voicemail download, a voicemail's play button opens the callback screen, which asks the server to ring the user's mobile and play the message. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailCallbackJobsTest {
    static StubServer server;
    static Store.User user;
    /**
     * Kept so that its itemId can be compared with the call the server records.
     */
    static JsonObject voicemail;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "max", "Max", "Nord", "+46700000009");
        // With download off, the play action opens the callback screen instead.
        user.disabledFeatures.add("FeatureDownloadVoiceMail");
        voicemail = user.addLogItem("VOICEMAIL", "+46700000044", null, "Vera Ahl");
        user.addLogItem("MISSED_CALL", "+46700000045", null, "Ola Berg");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void voicemailCallbackGoesThroughTheServer() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, user);
        // Drains the activities started during activation, so the next intent read is the
        // callback's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the activities the start opened
        }
        View screen = main.getWindow().getDecorView();
        AppJobs.open(main, "History");
        assertTrue("the call is in the history", waitFor(() -> find(screen, "Ola Berg") != null));
        // The Voicemail entry is found by its string resource, not a literal.
        AppJobs.open(main, main.getString(R.string.voicemail));
        assertTrue("voicemail listed", waitFor(() -> find(screen, "Vera Ahl") != null));
        // A plain find is enough here because the voicemail is already listed, so the list has
        // switched.
        assertNull("the call is not", find(screen, "Ola Berg"));
        assertTrue("the menu closed", waitFor(() -> !main.getSlidingMenu().isMenuShowing()));
        View row = find(screen, "Vera Ahl");
        // Climbs from the text view up to the RecyclerView's direct child, which is the whole row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        AppJobs.tap(row.findViewById(R.id.second_action_button));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceMailCallbackActivity.class.getName(), intent.getComponent().getClassName());
        VoiceMailCallbackActivity callback = Robolectric.buildActivity(VoiceMailCallbackActivity.class, intent).setup().get();
        assertNotNull("caller shown", find(callback.getWindow().getDecorView(), main.getString(R.string.voice_mail_title) + "Vera Ahl"));
        // The callback is placed asynchronously, so the test polls until the store's calls map
        // gains an entry.
        assertTrue("callback placed", waitFor(() -> !server.store().calls.isEmpty()));
        JsonObject call = server.store().calls.values().iterator().next();
        assertEquals("VOICEMAIL_CALLBACK", call.get("type").getAsString());
        assertEquals(voicemail.get("itemId").getAsString(), call.get("itemId").getAsString());
        // The call rings the user's own mobile number.
        assertEquals("+46700000009", call.get("to").getAsString());
    }
}
