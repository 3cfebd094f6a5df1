package app.voip.ui;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evrizo.mobile.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.databinding.DataBindingUtil;

import com.evrizo.engine.FarEnd;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowSettings;

import app.permission.PermissionsHandler;
import app.ui.binding.InCallBinding;
import stubserver.Store;
import app.voip.CallJobsTest;
import stubserver.StubServer;

/**
 * In-call controls beyond hold, mute and DTMF: merging a held call with the answered one, and
 * recording the call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InCallControlsJobsTest {
    static StubServer server;
    static Store.User user;
    ActivityController<MainFragmentActivity> controller;
    Engine engine;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "kim", "Kim", "Lund", "+46700000007");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The in-call screen is a singleton: the main screen closes after each test. */
    @After
    public void closeMain() {
        for (Call call : engine.getCallService().getCalls()) {
            call.hangup();
        }
        shadowOf(Looper.getMainLooper()).idle(); // the hang-up tone ends and hands the call's audio back
        controller.pause().stop().destroy();
    }

    /** The call is held, a second call is answered, and merge joins both far ends in one conference call. */
    @Test
    public void mergeJoinsHeldAndAnsweredCall() throws Exception {
        Call first = placeCall("+46700000088");
        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        tap(binding.controlsBinding.mHoldLayout);
        assertTrue("held", waitFor(() -> first.getCallState() == Call.CallStates.OnHold));
        FarEnd.call("call-2", "+46700000077", "Eva Ek", "+46700000077");
        assertTrue("second call ringing", waitFor(() -> engine.getCallService().getCall("call-2") != null
                && engine.getCallService().getCall("call-2").getCallState() == Call.CallStates.Ringing));
        Call second = engine.getCallService().getCall("call-2");
        tap(binding.statusBinding.acceptButton);
        assertTrue("second call answered", waitFor(() -> second.getCallState() == Call.CallStates.Connected));

        // The controls' merge button (bound as the add-call layout).
        tap(binding.controlsBinding.mAddCallLayout);
        assertTrue("merged", waitFor(() -> engine.getCallService().getCalls().size() == 1 && first.isConference()));
        assertEquals("both far ends", 2, first.getParticipants().size());
        assertEquals(Call.CallStates.Connected, first.getCallState());
        first.hangup();
        assertTrue("call ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
    }

    /** Add call, a second number dialed from the dialer: the first call is held, and merge joins both. */
    @Test
    public void addCallHoldsFirstAndMergeJoins() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // the bubble may show over other apps
        Call first = placeCall("+46700000088");
        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        tap(binding.controlsBinding.mSpeakerLayout); // Add call (bound as the speaker layout)
        MainFragmentActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the menu closes after a choice
        AppJobs.open(main, "Dialer");
        assertTrue("dialer shown", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialerDialogFragment && f.isResumed())));
        View dialer = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialerDialogFragment).findFirst().get().getView();
        ((EditText) dialer.findViewById(R.id.dialed_number)).setText("+46700000077");
        tap(AppJobs.find(dialer, FloatingActionButton.class));
        assertTrue("second call placed", waitFor(() -> engine.getCallService().getCalls().size() == 2));
        assertEquals("first held", Call.CallStates.OnHold, first.getCallState());
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Call second = engine.getCallService().getCalls().stream().filter(c -> c != first).findFirst().get();
        assertTrue("second connected", waitFor(() -> second.getCallState() == Call.CallStates.Connected));
        InCallBinding again = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        tap(again.controlsBinding.mAddCallLayout); // Merge
        assertTrue("merged", waitFor(() -> engine.getCallService().getCalls().size() == 1 && first.isConference()));
    }

    /** The record control (bound as the hang-up layout) starts and stops the call's recording, drawn apart while it records. */
    @Test
    public void recordTogglesRecording() throws Exception {
        Call call = placeCall("+46700000088");
        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        Bitmap notRecording = AppJobs.drawn(binding.controlsBinding.mRecordButton.getDrawable());
        tap(binding.controlsBinding.mHangupLayout);
        assertTrue("recording", waitFor(call::isRecording));
        assertTrue("recording drawn apart", waitFor(() -> !AppJobs.drawn(binding.controlsBinding.mRecordButton.getDrawable()).sameAs(notRecording)));
        tap(binding.controlsBinding.mHangupLayout);
        assertTrue("recording stopped", waitFor(() -> !call.isRecording()));
        call.hangup();
    }

    /** The activated main screen places a VoIP call, shows the in-call screen, and the far end answers. */
    Call placeCall(String number) throws InterruptedException {
        controller = CallJobsTest.voipMain(server, user);
        engine = EvrizoApplication.getInstance().getMainController().getEngine();
        return CallJobsTest.placeCall(controller, number);
    }
}
