/*
 * Plays one attended-transfer scenario against a stub server that starts once for the class and
 * that the test user is added to. The CallJobsTest helpers open the VoIP-enabled main screen and
 * place the first call. The hold control then holds that call, FarEnd rings a second one, and the
 * accept button answers it. A listener records every later call state before the transfer label is
 * tapped. The test sets controller and engine, and closeMain reads controller afterwards, so the
 * test has to assign it first.
 */
package app.voip.ui;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.evrizo.engine.FarEnd;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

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

import app.permission.PermissionsHandler;
import app.ui.binding.InCallBinding;
import stubserver.Store;
import app.voip.CallJobsTest;
import stubserver.StubServer;

/**
 * In-call attended transfer: with one VoIP call held and another answered, the in-call screen's
 * action icon joins the two far ends (the first call is transferred to the second).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InCallTransferJobsTest {
    static StubServer server;
    static Store.User user;
    ActivityController<MainFragmentActivity> controller;
    Engine engine;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "ole", "Ole", "Falk", "+46700000012");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * No calls are hung up here, unlike the other in-call test classes, because the test itself
     * waits until the call list is empty before it returns.
     */
    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    /**
     * One call held, one answered: the attended transfer shows, told apart from the blind Transfer by its word and
     * icon, and a tap on its word transfers the first call to the second; both end.
     */
    @Test
    public void actionIconJoinsHeldAndAnsweredCalls() throws Exception {
        controller = CallJobsTest.voipMain(server, user);
        engine = EvrizoApplication.getInstance().getMainController().getEngine();
        Call first = CallJobsTest.placeCall(controller, "+46700000088");

        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        tap(binding.controlsBinding.mHoldLayout);
        assertTrue("first call held", waitFor(() -> first.getCallState() == Call.CallStates.OnHold));

        FarEnd.call("call-2", "+46700000077", "Eva Ek", "+46700000077");
        assertTrue("second call ringing", waitFor(() -> engine.getCallService().getCall("call-2") != null
                && engine.getCallService().getCall("call-2").getCallState() == Call.CallStates.Ringing));
        Call second = engine.getCallService().getCall("call-2");
        tap(binding.statusBinding.acceptButton);
        assertTrue("second call answered", waitFor(() -> second.getCallState() == Call.CallStates.Connected));
        // Answering the second call must leave the first one on hold, because the transfer below
        // starts from one held call and one connected call.
        assertEquals("first call still held", Call.CallStates.OnHold, first.getCallState());

        // The listener is registered only after both calls are set up, so the hold and answer
        // transitions are not recorded. states.get(0) is therefore the first state change reported
        // after this point.
        List<Call.CallStates> states = new ArrayList<>();
        engine.getCallService().registerCallStateListener(new CallStateListener() {
            public void onCallCapabilitiesChanged(Call c) {}
            public void onCallDurationChanged(Call c, long duration) {}
            public void onCallQualityChanged(Call c, double quality) {}
            public void onCallRemotePartyChanged(Call c) {}
            public void onCallStateChanged(Call c, Call.CallStates state) { states.add(state); }
            public void onCallTransferStatusChanged(Call c, CallStateListener.TransferStatus status) {}
        });
        // The icon can appear some time after the answer, so its visibility is polled until it
        // shows.
        assertTrue("transfer icon shown", waitFor(() -> binding.iconView.getVisibility() == View.VISIBLE));
        // The label is the TextView found under the icon's parent, and it is this label, not the
        // icon, that gets tapped below.
        TextView word = AppJobs.find((View) binding.iconView.getParent(), TextView.class);
        View blind = binding.controlsBinding.mTransferLayout;
        // These checks tell the attended control apart from the blind transfer layout in two ways:
        // the two labels' text differs, and drawnAlike finds that the two icons do not render the
        // same.
        assertNotEquals("words apart", AppJobs.find(blind, TextView.class).getText().toString(), word.getText().toString());
        assertFalse("icons apart", AppJobs.drawnAlike(binding.iconView.getDrawable(), AppJobs.find(blind, ImageView.class).getDrawable()));
        tap(word);
        // A transfer ends both calls, so the call service's list must be empty. The first recorded
        // state must also be Transferring.
        assertTrue("both calls ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
        assertEquals("attended transfer", Call.CallStates.Transferring, states.get(0));
    }
}
