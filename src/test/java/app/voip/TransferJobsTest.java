package app.voip;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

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
import com.evrizo.mobile.android.ui.voip.VoipContactSearchActivity;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowSubscriptionManager;

import app.permission.PermissionsHandler;
import app.ui.binding.InCallBinding;
import app.ui.binding.VoipDialerBinding;
import app.voip.ui.DialerDialogFragment;
import app.voip.ui.VoipDialogFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Transfer jobs: the in-call transfer button's contact search refers the VoIP call to the tapped
 * contact; during a mobile (GSM) call the dialer asks the server for an attended transfer and
 * follows it there until it is done.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferJobsTest {
    static StubServer server;
    static Store.User user;
    ActivityController<MainFragmentActivity> controller;
    Engine engine;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "ina", "Ina", "Jung", "+46700000006");
        server.store().addUser("evrizo.test", "gus", "Gus", "Holm", "+46700000099");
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

    /** In-call transfer button, contact search, tap on the found contact, confirm: the call is referred to the contact and ends. */
    @Test
    public void contactSearchTransfersTheCall() throws Exception {
        main();
        CallsManager.getInstance().placeCall("+46700000088", controller.get(), null, null);
        assertTrue("VoIP call placed", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        Call call = engine.getCallService().getCalls().get(0);
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("connected", waitFor(() -> VoipDialogFragment.getInstance().isResumed()
                && call.getCallState() == Call.CallStates.Connected));
        List<Call.CallStates> states = new ArrayList<>();
        engine.getCallService().registerCallStateListener(new StateRecorder(states));

        InCallBinding inCall = DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView());
        tap(inCall.controlsBinding.mTransferLayout);
        Intent toSearch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoipContactSearchActivity.class.getName(), toSearch.getComponent().getClassName());
        VoipContactSearchActivity search = Robolectric.buildActivity(VoipContactSearchActivity.class, toSearch).setup().visible().get();
        View screen = search.getWindow().getDecorView();
        ((SearchView) search.<androidx.appcompat.widget.Toolbar>findViewById(R.id.tool_bar).getMenu().getItem(0).getActionView())
                .setQuery("Gus", false);
        assertTrue("contact found", waitFor(() -> find(screen, "Gus Holm") != null));

        View row = find(screen, "Gus Holm");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("call referred and ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
        assertTrue("blind transfer", states.contains(Call.CallStates.BlindTransferring));
    }

    /**
     * During a mobile call the dialer's transfer, with "attended" chosen, asks the server for an
     * attended transfer to the number, and follows it on the server until it is done.
     */
    @Test
    public void dialerAttendedTransferThroughServer() throws Exception {
        MainFragmentActivity main = main();
        askAttendedTransfer(main);
        assertTrue("transfer asked of the server", waitFor(() -> !server.store().transfers.isEmpty()));
        JsonObject transfer = server.store().transfers.values().iterator().next();
        assertEquals("ATTENDED_TRANSFER", transfer.get("transferType").getAsString());
        assertEquals("+46700000099", transfer.get("destination").getAsString());

        // The transfer stays pending until the mobile call ends; the app polls the server until it is gone.
        assertTrue("transfer pending", CallTransferManager.isTransferInProgress());
        server.store().transfers.clear();
        assertTrue("transfer done", waitFor(() -> !CallTransferManager.isTransferInProgress()));
    }

    /**
     * On a dual-SIM phone whose second SIM is switched off (both slots ready, one active
     * subscription), the mobile call on the first SIM is still transferred through the server.
     */
    @Test
    public void dialerAttendedTransferWithSecondSimOff() throws Exception {
        MainFragmentActivity main = main();
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        askAttendedTransfer(main);
        assertTrue("transfer asked of the server", waitFor(() -> !server.store().transfers.isEmpty()));
        assertEquals("+46700000099", server.store().transfers.values().iterator().next().get("destination").getAsString());
        server.store().transfers.clear();
        assertTrue("transfer done", waitFor(() -> !CallTransferManager.isTransferInProgress()));
    }

    /** During a mobile call (off hook), the dialer's transfer with "Attended" chosen in the type dialog. */
    public static void askAttendedTransfer(MainFragmentActivity main) throws InterruptedException {
        // A mobile call is going on (off hook); the app may read the phone state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getActiveDataSubscriptionId(), telephony);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AppJobs.open(main, "Dialer");
        assertTrue("dialer shown", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialerDialogFragment && f.isResumed())));
        DialerDialogFragment dialer = (DialerDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialerDialogFragment).findFirst().get();
        VoipDialerBinding binding = DataBindingUtil.getBinding(dialer.getView());
        AppJobs.type(main, R.id.dialed_number, "+46700000099");
        assertTrue("transfer offered", waitFor(() -> binding.footerLayout.isShown()));
        tap(binding.footerLayout);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
    }

    /** The activated main screen with VoIP on (the onboarding's choice, audio permissions granted), the engine signed in. */
    MainFragmentActivity main() throws InterruptedException {
        controller = CallJobsTest.voipMain(server, user);
        engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));
        return controller.get();
    }

    /** Records the states the engine reports for calls. */
    static class StateRecorder implements CallStateListener {
        final List<Call.CallStates> states;

        StateRecorder(List<Call.CallStates> states) {
            this.states = states;
        }

        public void onCallCapabilitiesChanged(Call c) {}
        public void onCallDurationChanged(Call c, long duration) {}
        public void onCallQualityChanged(Call c, double quality) {}
        public void onCallRemotePartyChanged(Call c) {}
        public void onCallStateChanged(Call c, Call.CallStates state) { states.add(state); }
        public void onCallTransferStatusChanged(Call c, CallStateListener.TransferStatus status) {}
    }
}
