package com.belrazo.binder.ui.call.uc;

import static com.belrazo.binder.ui.chat.ChatJobs.send;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.core.MxRequestDispatcher;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Calls held as meets, as the activated app's user receives them: a call log rings the incoming-call screen
 * with the caller's name; declining logs the call declined; answering joins the caller's meet and
 * opens the call screen, where it is hung up.
 */
@RunWith(RobolectricTestRunner.class)
public class PbxCallJobsTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void incomingCallsRingAndAreDeclinedOrAnsweredInTheCallersMeet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ring tones play (as one-second sounds).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        AppJobs.activatedMain(server, server.store().users.values().iterator().next());
        assertTrue("linked", waitFor(ChatClient::isLinked));
        String anna = SdkFactory.getBinderSdk().getUserId();
        // Ben's call is a meet of his on the collaboration service.
        String ben = serve(null, "USER_LOGIN", "unique_id", "ben@evrizo.test", "first_name", "Ben", "last_name", "Baker")
                .getDatas().stringValueWithKey("user_id");
        String sessionKey = serve(ben, "MEET_START", "name", "Ben's call").getDatas().stringValueWithKey("session_key");

        String declinedId = ring("4711", sessionKey, ben);
        IncomingCallActivity declined = Robolectric.buildActivity(IncomingCallActivity.class, ringing(app)).setup().get();
        assertEquals(110L, status(anna, declinedId));
        assertEquals("Ben Baker", ((TextView) declined.findViewById(R.id.tv_caller_name)).getText().toString());
        tap(declined.findViewById(R.id.dialpad_floating_action_button));
        assertTrue("declined", waitFor(() -> status(anna, declinedId) == 220L && declined.isFinishing()));
        assertFalse(LiveMeetManager.isMeetInProgress());

        String logId = ring("4712", sessionKey, ben);
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, ringing(app)).setup().get();
        tap(incoming.findViewById(R.id.dialpad_floating_action_button2));
        assertTrue("answered", waitFor(incoming::isFinishing));
        assertEquals(sessionKey, LiveMeetManager.getInst().getMeetId());
        assertNotNull(PBXCallManager.getInstance().getCallSession());
        Intent call = shadowOf(incoming).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(1, call.getIntExtra("call_type", -1));
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class, call).setup().visible().get();
        assertTrue("connected", waitFor(() -> status(anna, logId) == 130L));
        // Joined as a UC call: the call screen shows the callee, the running duration and the keypad.
        assertTrue("UC call", LiveMeetManager.getInst().isInCall());
        assertTrue("callee named", waitFor(() -> "Ben Baker".contentEquals(((TextView) screen.findViewById(R.id.tv_callee_name)).getText())));
        assertTrue("duration runs", waitFor(() -> ((TextView) screen.findViewById(R.id.tv_duration)).getText().toString().matches("\\d+:\\d\\d")));
        assertTrue("keypad", screen.findViewById(R.id.btn_keypad).isShown());
        // The keypad sends a tapped digit into the call's audio and shows it; Hide goes back.
        tap(screen.findViewById(R.id.btn_keypad));
        tap(screen.findViewById(R.id.five));
        assertEquals("5", ((AudioProviderImpl) LiveMeetManager.getInst().getVoipProvider()).getSentDtmf());
        assertEquals("5", ((TextView) screen.findViewById(R.id.digits)).getText().toString());
        tap(screen.findViewById(R.id.hideKeypadButton));
        assertFalse("keypad hidden", screen.findViewById(R.id.five).isShown());

        // A call hangs up at once, with nothing to confirm.
        tap(screen.findViewById(R.id.btn_end_meet));
        assertTrue("hung up", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
    }

    /** A request the collaboration service answers for the user, as its server side does. */
    private static JsonResponse serve(String userId, String type, String... data) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        for (int i = 0; i < data.length; i += 2) {
            req.addDataItem(data[i], data[i + 1]);
        }
        return MxRequestDispatcher.serve(userId, req);
    }

    private static long status(String userId, String logId) {
        return ((Number) MxStore.getInstance().value(userId, logId, "call_status")).longValue();
    }

    /** The server writes the ringing call from Ben Baker into the callee's call logs; returns its id. */
    private static String ring(String callId, String sessionKey, String caller) throws InterruptedException {
        JsonRequest log = new JsonRequest("USER_CREATE_CALL_LOG");
        log.setRequestId(UUID.randomUUID().toString());
        log.addDataItem("call_id", callId);
        log.addDataItem("call_type", 20L);
        log.addDataItem("call_status", 100L);
        log.addDataItem("meet_id", sessionKey);
        log.addDataItem("peer_user_id", caller);
        log.addDataItem("peer_first_name", "Ben");
        log.addDataItem("peer_last_name", "Baker");
        return send(log).getDatas().stringValueWithKey("item_id");
    }

    /** The incoming-call screen started for the ringing call. */
    private static Intent ringing(Application app) throws InterruptedException {
        AtomicReference<Intent> ringing = new AtomicReference<>();
        assertTrue("rings", waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && IncomingCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                ringing.set(next);
            }
            return ringing.get() != null;
        }));
        return ringing.get();
    }
}
