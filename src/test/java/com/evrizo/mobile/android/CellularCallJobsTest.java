/*
 * Drives the main activity through a cellular call from the dialer, with the phone permission
 * refused on the first launch and granted on a second launch. One stub server and one user are
 * shared by the class, created once before the test and stopped after it. The test builds the
 * activity twice from one activation intent, so the second build stands for reopening the app. The
 * dial helper opens the dialer fragment, types the number and taps its floating button, and the
 * test then reads the started activities for the call intent.
 */
package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.voip.ui.DialerDialogFragment;
import stubserver.Store;
import stubserver.StubServer;

/** Cellular calls from the dialer (VoIP off): the phone permission is asked for, and once allowed the call goes out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellularCallJobsTest {
    /**
     * Shared by the whole class: set in startServer and stopped in stopServer.
     */
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "cay", "Cay", "Dahl", "+46700000008");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The phone permission refused on a call, the app closed and opened again: the next call asks again on the open screen and goes out once allowed. */
    @Test
    public void callAfterReopeningAsksOnTheOpenScreen() throws Exception {
        // The same intent serves both launches, so the rebuilt activity starts for the same
        // activated user.
        Intent toMain = AppJobs.activate(server, user);
        ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible();
        dial(first.get(), "+46700000099");
        // getLastRequestedPermission is non-null only once the activity has asked for a
        // permission, so this proves that dialing made the request.
        assertNotNull("the phone permission asked", shadowOf(first.get()).getLastRequestedPermission());
        AppJobs.answerPermissions(first.get(), false);
        // The refusal is followed by the app's own dialog; its negative button dismisses it. The
        // cast fails if the latest dialog is not an AlertDialog.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // The full teardown makes the next build a new activity instance rather than a resumed
        // one.
        first.pause().stop().destroy();

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible().get();
        dial(main, "+46700000099");
        // Each shadow belongs to one activity, so this checks that the new activity made the
        // request itself.
        assertNotNull("the phone permission asked on the open screen", shadowOf(main).getLastRequestedPermission());
        AppJobs.answerPermissions(main, true);
        // Started activities are queued, and other intents may come before the call.
        Intent call = shadowOf(main).getNextStartedActivity();
        // The loop drains the queue until it reaches ACTION_CALL or the queue runs out; if it runs
        // out, call is null and the next assertion fails.
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the call goes out", call);
        // For a tel URI the scheme-specific part is the bare number: "tel:+46700000099" gives
        // "+46700000099".
        assertEquals("+46700000099", call.getData().getSchemeSpecificPart());
    }

    /** The dialer: the number typed, the call button tapped. */
    static void dial(MainFragmentActivity main, String number) throws InterruptedException {
        AppJobs.open(main, "Dialer");
        // The dialer is a dialog fragment, so it is looked for among all fragments. waitFor polls
        // until one is present and resumed.
        assertTrue("dialer shown", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialerDialogFragment && f.isResumed())));
        // The Optional's get cannot fail here because the assertion above already found the
        // fragment.
        View dialer = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialerDialogFragment).findFirst().get().getView();
        // The number field is found by id through the activity, not inside the dialer view.
        AppJobs.type(main, R.id.dialed_number, number);
        // The call button is the first FloatingActionButton in the dialer's view.
        tap(find(dialer, FloatingActionButton.class));
    }
}
