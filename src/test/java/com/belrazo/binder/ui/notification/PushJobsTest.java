package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.ChatClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The background push service as the host starts it with the push server's domains: the SDK it
 * runs works on those domains (a meet started then has its link there).
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void theServiceRunsTheSdkOnTheDomainsItIsStartedWith() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        Intent start = new Intent(app, MXRemoteNotificationService.class)
                .setAction(MXRemoteNotificationService.ACTION_START_NOTIFICATION)
                .putExtra(MXRemoteNotificationService.KEY_HTTPS_DOMAIN, "https://push.evrizo.test")
                .putExtra(MXRemoteNotificationService.KEY_WSS_DOMAIN, "wss://push.evrizo.test");
        Robolectric.buildService(MXRemoteNotificationService.class, start).create().startCommand(0, 1);

        ChatJobs.link("anna@evrizo.test");
        MeetScreen.startMeet(new MxSessionProvider.MxSessionConfig());
        String link = LiveMeetManager.getInst().getMeetUrl();
        assertTrue(link, link.startsWith("https://push.evrizo.test/"));
    }
}
