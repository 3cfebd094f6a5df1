package app.voip;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.engine.FarEnd;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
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
import org.robolectric.shadows.ShadowDialog;

import app.call.ui.UiUtils;
import app.permission.PermissionsHandler;
import app.ui.binding.InCallBinding;
import app.voip.ui.VoipDialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import stubserver.Store;
import stubserver.StubServer;

/**
 * In-call jobs: a placed VoIP call opens the in-call screen, whose controls hold and resume, mute,
 * send a DTMF digit and hang up the call in the engine; hold and mute draw apart when on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InCallJobsTest {
    static StubServer server;
    static Store.User user;
    ActivityController<MainFragmentActivity> controller;
    Engine engine;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "ann", "Ann", "Berg", "+46700000003");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The main screen closes after each test: the in-call screen is a singleton the next test shows anew. */
    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    /** The in-call screen of a placed call, and its hold, mute, DTMF and hang-up controls; it closes once the call has ended. */
    @Test
    public void inCallScreenControlsTheCall() throws Exception {
        Call call = placeCall("+46700000088");
        VoipDialogFragment inCall = VoipDialogFragment.getInstance();
        View screen = inCall.getView();
        InCallBinding binding = DataBindingUtil.getBinding(screen);
        assertNotNull("number shown", AppJobs.find(screen, "+46700000088"));
        assertFalse("no answer button on a placed call", binding.statusBinding.acceptButton.isShown());
        assertNotNull("the end button's word", AppJobs.find(screen, inCall.getString(R.string.hang_up)));
        List<Character> tones = new ArrayList<>();
        engine.getCallService().registerCallDtmfToneListener((c, tone) -> tones.add(tone.name().charAt(tone.name().length() - 1)));

        ImageView hold = (ImageView) binding.controlsBinding.mHoldLayout.getChildAt(0);
        Bitmap notHeld = AppJobs.drawn(hold.getDrawable());
        tap(binding.controlsBinding.mHoldLayout);
        assertTrue("held", waitFor(() -> call.getCallState() == Call.CallStates.OnHold));
        assertTrue("held drawn apart from not held", waitFor(() -> !AppJobs.drawn(hold.getDrawable()).sameAs(notHeld)));
        tap(binding.controlsBinding.mHoldLayout);
        assertTrue("resumed", waitFor(() -> call.getCallState() == Call.CallStates.Connected));

        ImageView mute = binding.controlsBinding.mMuteButton;
        Bitmap unmuted = AppJobs.drawn(mute.getDrawable());
        assertFalse("mute drawn apart from speaker", AppJobs.drawnAlike(mute.getDrawable(), binding.controlsBinding.mAudioRouteButton.getDrawable()));
        tap(binding.controlsBinding.mMuteLayout);
        assertTrue("muted", waitFor(call::isMuted));
        assertTrue("muted drawn apart from unmuted", waitFor(() -> !AppJobs.drawn(mute.getDrawable()).sameAs(unmuted)));
        tap(binding.controlsBinding.mMuteLayout);
        assertTrue("unmuted", waitFor(() -> !call.isMuted()));

        tap(binding.controlsBinding.mSwapLayout); // the keypad control
        tap(binding.dialpadBinding.key5Button);
        assertTrue("DTMF 5 sent", waitFor(() -> tones.contains('5')));

        // The actionbar's second button ends the call.
        tap(binding.statusBinding.transferButton);
        assertTrue("call ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
        assertTrue("in-call screen closed", waitFor(() -> !inCall.isAdded()));
    }

    /** A second call rings during a call: the in-call screen shows it in its second card and answers it. */
    @Test
    public void secondCallIsShownAndAnswered() throws Exception {
        Call first = placeCall("+46700000088");
        // The caller reaches the engine over its registration: pushes are not taken during a call.
        FarEnd.call("call-2", "+46700000077", "Eva Ek", "+46700000077");
        assertTrue("second call ringing", waitFor(() -> engine.getCallService().getCall("call-2") != null
                && engine.getCallService().getCall("call-2").getCallState() == Call.CallStates.Ringing));
        Call second = engine.getCallService().getCall("call-2");
        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        assertTrue("caller shown", waitFor(() -> AppJobs.find(binding.footerBinding.getRoot(), "Eva Ek") != null));

        assertNotNull("the answer button's word", AppJobs.find(binding.statusBinding.getRoot(), VoipDialogFragment.getInstance().getString(R.string.answer)));
        tap(binding.statusBinding.acceptButton);
        assertTrue("second call answered", waitFor(() -> second.getCallState() == Call.CallStates.Connected));
        assertFalse("the second row's name readable on black", UiUtils.isDarkColor(((TextView) VoipDialogFragment.getInstance().getView()
                .findViewById(R.id.voip_incall_part6).findViewById(R.id.voip_remote_name)).getCurrentTextColor()));
        second.hangup();
        first.hangup();
        assertTrue("calls ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
    }

    /** A blind transfer of the ongoing call, confirmed in the transfer dialog: the call is referred to the number and ends. */
    @Test
    public void blindTransferRefersTheCall() throws Exception {
        placeCall("+46700000088");
        List<Call.CallStates> states = new ArrayList<>();
        engine.getCallService().registerCallStateListener(new CallStateListener() {
            public void onCallCapabilitiesChanged(Call c) {}
            public void onCallDurationChanged(Call c, long duration) {}
            public void onCallQualityChanged(Call c, double quality) {}
            public void onCallRemotePartyChanged(Call c) {}
            public void onCallStateChanged(Call c, Call.CallStates state) { states.add(state); }
            public void onCallTransferStatusChanged(Call c, CallStateListener.TransferStatus status) {}
        });

        // What a contact's call button offers during a VoIP call (ContactDetailsFragment.startCallOrTransfer).
        CallTransferManager.showVoipBlindTransferDialog(controller.get(), "+46700000099", "Gus Holm");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("call referred and ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
        assertTrue("blind transfer", states.contains(Call.CallStates.BlindTransferring));
    }

    /** The activated main screen with VoIP on places a VoIP call, shows the in-call screen, and the far end answers. */
    Call placeCall(String number) throws InterruptedException {
        controller = CallJobsTest.voipMain(server, user);
        engine = EvrizoApplication.getInstance().getMainController().getEngine();
        return CallJobsTest.placeCall(controller, number);
    }
}
