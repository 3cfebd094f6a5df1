package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.ChatClient;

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

    /** The container screen just opened, showing a fragment of the class. */
    public static Activity shown(Class<?> fragment) {
        Intent intent = nextScreen();
        assertEquals(fragment.getName(), intent.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
    }

    public static void clickItem(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the menu");
    }
}
