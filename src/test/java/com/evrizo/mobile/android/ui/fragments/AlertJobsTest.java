package com.evrizo.mobile.android.ui.fragments;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.voip.TransferJobsTest;
import stubserver.Store;
import stubserver.StubServer;

/**
 * App alerts: an alert a job raises through EvrizoAlertsManager shows in the AlertFragment at the
 * top of the main screen, and its action runs the job's callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertJobsTest {
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "ina", "Ina", "Jung", "+46700000006");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * An attended transfer asked of the server during a mobile call shows the "Cancel transfer"
     * alert on the main screen; tapping it cancels the transfer on the server and the alert goes.
     */
    @Test
    public void attendedTransferCancelAlert() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, user);
        TransferJobsTest.askAttendedTransfer(main);
        assertTrue("transfer asked of the server", waitFor(() -> !server.store().transfers.isEmpty()));

        View alerts = main.findViewById(R.id.alert_header_layout);
        assertTrue("cancel alert shown", waitFor(() -> find(alerts, "Cancel transfer") != null
                && find(alerts, "To complete the transfer, end the call.") != null));
        tap(main, find(alerts, "Cancel transfer"));
        assertTrue("transfer cancelled on the server", waitFor(() -> server.store().transfers.isEmpty()));
        assertFalse(CallTransferManager.isTransferInProgress());
        assertTrue("alert gone", waitFor(() -> find(alerts, "Cancel transfer") == null));
    }

    /** A finger down and up on the view's middle, through the main screen's touch dispatch. */
    static void tap(MainFragmentActivity main, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
