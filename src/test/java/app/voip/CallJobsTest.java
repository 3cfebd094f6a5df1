package app.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.evrizo.mobile.android.ui.GettingStartedActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.permission.PermissionsHandler;
import app.voip.ui.DialerDialogFragment;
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

    /** The device is online on Wi-Fi: the app sends nothing unless the active network is validated. */
    @Before
    public void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Dialer: a typed number goes out as a VoIP call through the engine, not as a GSM call. */
    @Test
    public void dialerPlacesVoipCall() throws Exception {
        MainFragmentActivity main = activate();
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));

        main.onSlideMenuItemSelected(3, null);
        assertTrue("dialer shown", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialerDialogFragment && f.isResumed())));
        type(main, R.id.dialed_number, "+46700000099");
        find(main.getWindow().getDecorView(), FloatingActionButton.class).performClick();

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

    /** The activation as a user goes through it (see StartAppTest), then the main screen. */
    static MainFragmentActivity activate() throws Exception {
        GettingStartedActivity activation = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        type(activation, R.id.server_address_input, "localhost:" + server.port());
        type(activation, R.id.phone_number_input, MOBILE);
        Store.User user = server.store().users.values().iterator().next();
        user.activationCode = null;
        activation.findViewById(R.id.request_code_button).performClick();
        assertTrue("code sent", waitFor(() -> user.activationCode != null));
        type(activation, R.id.activation_code_input, user.activationCode);
        activation.findViewById(R.id.activate_button).performClick();
        assertTrue("activation finished", waitFor(() -> AppSettings.getInstance().isConfigured()));
        // The onboarding's VoIP choice: VoIP on, with the audio permissions granted.
        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().getAudioPermissions());
        Intent toMain = shadowOf(activation).getNextStartedActivity();
        return Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible().get();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
