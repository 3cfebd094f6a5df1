package app.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.firebase.messaging.RemoteMessage;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.permission.PermissionsHandler;
import app.voip.ui.DialerDialogFragment;
import app.voip.ui.VoipDialogFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Call jobs from the activated app: the dialer places a VoIP call through the engine, and a push
 * announces an incoming VoIP call that rings, is answered and hung up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallJobsTest {
    static final String MOBILE = "+46700000002";
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        server.store().addUser("evrizo.test", "bo", "Bo", "Lind", MOBILE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Dialer: a typed number goes out as a VoIP call through the engine, not as a GSM call. */
    @Test
    public void dialerPlacesVoipCall() throws Exception {
        MainFragmentActivity main = activate();
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));

        AppJobs.open(main, "Dialer");
        assertTrue("dialer shown", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialerDialogFragment && f.isResumed())));
        EditText number = main.findViewById(R.id.dialed_number);
        number.setText("+4670000009");
        number.setSelection(number.length()); // where typing leaves the cursor
        View dialer = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialerDialogFragment).findFirst().get().getView();
        tap(AppJobs.find(dialer, "9")); // the dial pad's key 9
        tap(find(dialer, FloatingActionButton.class));

        assertTrue("VoIP call placed", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        Call call = engine.getCallService().getCalls().get(0);
        assertEquals("+46700000099", call.getRemotePartyId());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue("no GSM call", next == null || !Intent.ACTION_CALL.equals(next.getAction()));
        call.hangup();
        assertTrue("call ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
    }

    /** Incoming VoIP call from a push: the engine rings with the push's caller, it is answered, then hung up. */
    @Test
    public void pushedCallRingsIsAnsweredAndHungUp() throws Exception {
        MainFragmentActivity main = activate();
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));

        RemoteMessage push = new RemoteMessage.Builder(main.getString(R.string.gcm_defaultSenderId))
                .addData("callId", "call-1")
                .addData("remotePartyId", "+46700000077")
                .addData("remotePartyDisplayName", "Eva Ek")
                .addData("remotePartyDisplayNumber", "+46700000077")
                .addData("X-Evrizo-CTI-Call-ID", "cti-1")
                .build();
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(push);

        assertTrue("call ringing", waitFor(() -> VoipCallsController.getInstance().hasCall("call-1")
                && engine.getCallService().getCall("call-1").getCallState() == Call.CallStates.Ringing));
        Call call = engine.getCallService().getCall("call-1");
        // The push's fields reach the engine in their places.
        assertEquals("+46700000077", call.getRemotePartyId());
        assertEquals("Eva Ek", call.getRemotePartyDisplayName());

        call.answer();
        assertTrue("call connected", waitFor(() -> call.getCallState() == Call.CallStates.Connected));
        call.hangup();
        assertTrue("call ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
    }

    /** The activation as a user goes through it (see StartAppTest), then the main screen with VoIP on. */
    static MainFragmentActivity activate() throws Exception {
        return voipMain(server, server.store().users.values().iterator().next()).get();
    }

    /** The activated main screen with VoIP on (the onboarding's choice, audio permissions granted). */
    public static ActivityController<MainFragmentActivity> voipMain(StubServer server, Store.User user) throws InterruptedException {
        Intent toMain = AppJobs.activate(server, user);
        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().getAudioPermissions());
        // The phone plays the app's ringtone and hang-up tone (here instant), which hands the call's audio back:
        // Robolectric's media player plays only the sources it is told of.
        String tones = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tones + R.raw.ring_ogg), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tones + R.raw.hangup), new ShadowMediaPlayer.MediaInfo(0, 0));
        return Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible();
    }

    /**
     * The main screen places a VoIP call; the engine's call intent reaches the main screen, which shows the
     * in-call screen; the far end answers.
     */
    public static Call placeCall(ActivityController<MainFragmentActivity> controller, String number) throws InterruptedException {
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));
        CallsManager.getInstance().placeCall(number, controller.get(), null, null);
        assertTrue("VoIP call placed", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        Call call = engine.getCallService().getCalls().get(0);
        Intent voipCall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.evrizo.mobile.android.voipcall", voipCall.getAction());
        controller.newIntent(voipCall);
        assertTrue("in-call screen shown", waitFor(() -> VoipDialogFragment.getInstance().isResumed()));
        assertTrue("connected", waitFor(() -> call.getCallState() == Call.CallStates.Connected));
        return call;
    }
}
