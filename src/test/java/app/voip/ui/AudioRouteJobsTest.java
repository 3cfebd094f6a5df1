package app.voip.ui;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.databinding.DataBindingUtil;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager.AudioDevice;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.EvrizoApplication;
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

import app.permission.PermissionsHandler;
import app.ui.binding.InCallBinding;
import stubserver.Store;
import stubserver.StubServer;

/**
 * The in-call screen's audio route control: on a phone without Bluetooth it switches the call
 * between the earpiece and the speaker; with a Bluetooth headset it offers the routes. (A class of
 * its own: the engine's audio routing outlives a test within one JVM.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioRouteJobsTest {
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
        controller.pause().stop().destroy();
    }

    /**
     * The audio route control (bound as the record layout), without Bluetooth, switches the speaker on and off, drawn
     * apart in each; once a Bluetooth headset connects (the system's broadcast), it offers the routes as rows, and the
     * row tapped becomes the call's route.
     */
    @Test
    public void audioRouteSwitchesSpeaker() throws Exception {
        // A phone: it has an earpiece besides the speaker; Bluetooth is on and nearby devices allowed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Call call = placeCall("+46700000088");
        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        AudioController audio = engine.getAudioController();
        // The route the call starts on depends on the engine's start, before the test could give
        // the device its earpiece; each tap switches it.
        boolean speaker = audio.isSpeakerPhoneOn();
        Bitmap before = AppJobs.drawn(binding.controlsBinding.mAudioRouteButton.getDrawable());
        tap(binding.controlsBinding.mRecordLayout);
        assertTrue("route switched", waitFor(() -> audio.isSpeakerPhoneOn() != speaker));
        assertEquals("route button follows the speaker", !speaker, binding.controlsBinding.mAudioRouteButton.isSelected());
        assertFalse("speaker on and off drawn apart", AppJobs.drawn(binding.controlsBinding.mAudioRouteButton.getDrawable()).sameAs(before));
        tap(binding.controlsBinding.mRecordLayout);
        assertTrue("route switched back", waitFor(() -> audio.isSpeakerPhoneOn() == speaker));
        assertEquals("route button follows the speaker", speaker, binding.controlsBinding.mAudioRouteButton.isSelected());

        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Car");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        assertTrue("headset on offer", waitFor(() -> audio.getAvailableAudioDevices().contains(AudioDevice.BLUETOOTH)));
        tap(binding.controlsBinding.mRecordLayout);
        assertNotNull("speaker offered", AppJobs.findInWindows("Speaker"));
        assertNotNull("earpiece offered", AppJobs.findInWindows("Phone"));
        tap(AppJobs.findInWindows("Bluetooth (Car)"));
        assertTrue("headset picked", waitFor(() -> audio.getSelectedAudioDevice() == AudioDevice.BLUETOOTH));
        call.hangup();
    }

    /**
     * A call put on the speaker and ended with the end button: the next call starts on the earpiece, also when the
     * hang-up tone cannot be played (Robolectric's media player is told of no tone here, as a tone that fails to load).
     */
    @Test
    public void nextCallStartsOnEarpieceAfterSpeakerCall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        placeCall("+46700000088");
        InCallBinding binding = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        AudioController audio = engine.getAudioController();
        if (!audio.isSpeakerPhoneOn()) {
            tap(binding.controlsBinding.mRecordLayout);
        }
        assertTrue("on the speaker", waitFor(audio::isSpeakerPhoneOn));
        // The actionbar's second button ends the call.
        tap(binding.statusBinding.transferButton);
        assertTrue("call ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));

        dial("+46700000089");
        assertFalse("the next call off the speaker", audio.isSpeakerPhoneOn());
        assertEquals("the next call on the earpiece", AudioDevice.EARPIECE, audio.getSelectedAudioDevice());
    }

    /** The activated main screen places a VoIP call, shows the in-call screen, and the far end answers. */
    Call placeCall(String number) throws InterruptedException {
        Intent toMain = AppJobs.activate(server, user);
        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, false);
        // The onboarding's phone permissions were declined, so the app routes the call audio
        // itself (no self-managed connection service).
        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.SelfManagedConnectionService, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().getAudioPermissions());
        controller = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible();
        engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));
        return dial(number);
    }

    /** The main screen places a VoIP call, shows the in-call screen, and the far end answers. */
    Call dial(String number) throws InterruptedException {
        CallsManager.getInstance().placeCall(number, controller.get(), null, null);
        assertTrue("VoIP call placed", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        Call call = engine.getCallService().getCalls().get(0);
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("in-call screen shown", waitFor(() -> VoipDialogFragment.getInstance().isResumed()));
        assertTrue("connected", waitFor(() -> call.getCallState() == Call.CallStates.Connected));
        return call;
    }
}
