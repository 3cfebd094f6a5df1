/*
 * Places a VoIP call against a stub server and checks the minimised call. The test grants overlay
 * permission and then taps the in-call controls' minimise button. It looks for the floating bubble
 * among the window manager's views and checks that the caller's number fits on one line of it.
 * Tapping the bubble must start the midcall intent, and delivering that intent to the main
 * activity brings the in-call screen back. The server and user are static and shared across the
 * class, while each test stores its own activity controller for the teardown.
 */
package app.call.ui;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.permission.PermissionsHandler;
import app.ui.binding.InCallBinding;
import app.voip.ui.VoipDialogFragment;
import stubserver.Store;
import app.voip.CallJobsTest;
import stubserver.StubServer;

/** The minimised call: the in-call screen closes to a floating bubble over other apps, whose tap brings the in-call screen back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinimizedCallJobsTest {
    /**
     * Started once before any test and stopped once after all of them, so every test in the class
     * talks to the same store.
     */
    static StubServer server;
    static Store.User user;
    ActivityController<MainFragmentActivity> controller;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        // The user the main activity signs in as; the number is only the user's own and differs
        // from the one the test calls.
        user = server.store().addUser("evrizo.test", "lea", "Lea", "Mark", "+46700000008");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeMain() {
        // Runs after each test on the controller that test stored, taking the activity through
        // pause, stop and destroy so the next test starts with a fresh one.
        controller.pause().stop().destroy();
    }

    @Test
    public void minimisedCallShowsBubbleThatReturns() throws Exception {
        // The user allowed the app to draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        controller = CallJobsTest.voipMain(server, user);
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));
        // The wait below expects the engine's call service to hold exactly one call; the test
        // keeps that call to check its state and to hang it up.
        CallsManager.getInstance().placeCall("+46700000088", controller.get(), null, null);
        assertTrue("VoIP call placed", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        Call call = engine.getCallService().getCalls().get(0);
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is delivered to the running main activity as a new intent, which lets it show the
        // in-call screen.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("connected", waitFor(() -> VoipDialogFragment.getInstance().isResumed()
                && call.getCallState() == Call.CallStates.Connected));

        // The controls' minimise button (bound as the speaker layout) closes the in-call screen.
        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        tap(binding.controlsBinding.mSpeakerLayout);
        assertTrue("bubble shown", waitFor(() -> bubble() != null));
        assertTrue("in-call screen closed", !VoipDialogFragment.getInstance().isAdded());
        View bubble = bubble();
        assertNotNull("caller shown", AppJobs.find(bubble, "+46700000088"));
        TextView name = bubble.findViewById(R.id.caller_name);
        // The layout is null until the view is laid out, hence the wait; a line count of 1 and a
        // line width within the view's width mean the number is neither wrapped nor cut.
        assertTrue("the whole number on one line", waitFor(() -> name.getLayout() != null && name.getLineCount() == 1
                && name.getLayout().getLineWidth(0) <= name.getWidth()));

        tap(bubble);
        // Tapping the bubble starts an activity, and Robolectric only records it; its action must
        // be the midcall one before the test hands it to the main activity.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.evrizo.mobile.android.midcall", back.getAction());
        controller.newIntent(back);
        assertTrue("in-call screen back", waitFor(() -> VoipDialogFragment.getInstance().isResumed()));
        // Hanging up and waiting for the call list to empty leaves no call behind when the
        // activity is torn down.
        call.hangup();
        assertTrue("call ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
    }

    /** The bubble among the overlay windows, or null. */
    static View bubble() {
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The window manager's Robolectric shadow lists every view added to it. The first one
        // holding a caller_name view is taken as the bubble, and the method returns null while
        // none is added, which the wait above polls for.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.caller_name) != null) {
                return view;
            }
        }
        return null;
    }
}
