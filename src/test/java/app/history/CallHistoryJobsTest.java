package app.history;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.ui.binding.InCallBinding;
import app.voip.CallJobsTest;
import app.voip.ui.VoipDialogFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * History jobs: the call history lists the communication log the server keeps (synced into the
 * history provider), and a row's call button calls the number back over VoIP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallHistoryJobsTest {
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        AppJobs.drawFrames();
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "dan", "Dan", "Ek", "+46700000004");
        user.addLogItem("MISSED_CALL", "+46700000044", null, "Bo Alm").addProperty("startTime", "2020-01-01T10:00:00Z");
        // The server names its items as it likes (here with words): the app pages by these names.
        user.addLogItem("MISSED_CALL", "+46700000055", null, "Cai Dahl").addProperty("itemId", "cai-dahl-missed");
        user.addLogItem("VOICEMAIL", "+46700000066", null, "Vera Voice").addProperty("itemId", "vera-voice-voicemail");
        server.store().audio.put("vera-voice-voicemail", new byte[4000]);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The history lists the server's missed calls (also under the Missed filter, shown chosen), a call button calls the number back, a call missed meanwhile shows first after the call, pull to refresh brings in each newer call, and a voicemail plays. */
    @Test
    public void historyListsTheLogAndCallsBack() throws Exception {
        ActivityController<MainFragmentActivity> controller = CallJobsTest.voipMain(server, user);
        MainFragmentActivity main = controller.get();
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));

        AppJobs.open(main, "History");
        View screen = main.getWindow().getDecorView();
        assertTrue("missed call listed", waitFor(() -> find(screen, "Cai Dahl") != null));
        RecyclerView list = main.findViewById(R.id.call_log_recyclerview);
        assertTrue("the inbox filter says what it lists", find(screen, "Inbox") != null);
        TextView missed = find(screen, "Missed");
        tap(missed); // the filters read their words
        assertTrue("listed among the missed calls", waitFor(() -> find(screen, "Cai Dahl") != null));
        assertEquals("the chosen filter shows chosen", main.getColor(R.color.white), missed.getCurrentTextColor());
        assertNull("no swipe choices on a row", find(screen, "Undo"));

        View row = find(screen, "Cai Dahl");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(R.id.second_action_button));
        assertTrue("called back over VoIP", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        Call call = engine.getCallService().getCalls().get(0);
        assertEquals("+46700000055", call.getRemotePartyId());
        Intent voipCall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!"com.evrizo.mobile.android.voipcall".equals(voipCall.getAction())) {
            voipCall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        controller.newIntent(voipCall); // the engine's call intent reaches the main screen, which shows the in-call screen
        // A call missed meanwhile: the sync after the call (the items since the newest stored one) stores it last, and the list shows it first.
        assertTrue("answered", waitFor(() -> call.getCallState() == Call.CallStates.Connected));
        user.addLogItem("MISSED_CALL", "+46700000077", null, "Eva Nord");
        tap(((InCallBinding) DataBindingUtil.getBinding(VoipDialogFragment.getInstance().getView())).statusBinding.transferButton);
        assertTrue("call ended", waitFor(() -> engine.getCallService().getCalls().isEmpty()));
        assertTrue("newest first", waitFor(() -> list.getChildCount() > 2 && find(list.getChildAt(0), "Eva Nord") != null));

        // Pull to refresh brings in a call missed since, each time, and its spinner stops.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        for (String name : new String[] {"Ola Berg", "Per Lind", "Siv Holm"}) {
            user.addLogItem("MISSED_CALL", "+46700000088", null, name);
            AppJobs.pullDown(list);
            assertTrue(name + " pulled in", waitFor(() -> !pull.isRefreshing() && find(list.getChildAt(0), name) != null));
        }

        // A voicemail's play button opens its player bar across the row while the audio loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        AppJobs.open(main, main.getString(R.string.voicemail));
        assertTrue("voicemail listed", waitFor(() -> find(screen, "Vera Voice") != null));
        assertTrue("the menu closed", waitFor(() -> !main.getSlidingMenu().isMenuShowing()));
        View voicemail = find(screen, "Vera Voice");
        while (!(voicemail.getParent() instanceof RecyclerView)) {
            voicemail = (View) voicemail.getParent();
        }
        View bar = voicemail.findViewById(R.id.media_bar);
        tap(voicemail.findViewById(R.id.second_action_button));
        assertTrue("the player spans the row", waitFor(() -> bar.isShown()
                && bar.findViewById(R.id.duration).getRight() > bar.getWidth() / 2));
    }

    /** A voicemail whose stream breaks off plays again, from its start, when its play button is tapped again. */
    @Test
    public void brokenVoicemailPlaysAgain() throws Exception {
        // As on a device, a player asked for what its state does not allow reports an error instead.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MainFragmentActivity main = CallJobsTest.voipMain(server, user).get();
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));
        AtomicInteger streams = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
            if (streams.getAndIncrement() == 0) { // the first stream breaks off at 1.5 s
                info.scheduleErrorAtOffset(1500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
        AppJobs.open(main, main.getString(R.string.voicemail));
        View screen = main.getWindow().getDecorView();
        assertTrue("voicemail listed", waitFor(() -> find(screen, "Vera Voice") != null));
        assertTrue("the menu closed", waitFor(() -> !main.getSlidingMenu().isMenuShowing()));
        View voicemail = find(screen, "Vera Voice");
        while (!(voicemail.getParent() instanceof RecyclerView)) {
            voicemail = (View) voicemail.getParent();
        }
        View play = voicemail.findViewById(R.id.second_action_button);
        TextView elapsed = voicemail.findViewById(R.id.elapsed_time);
        tap(play);
        assertTrue("plays", waitFor(() -> elapsed.isShown() && "00:01".equals(elapsed.getText().toString())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the stream breaks off

        tap(play);
        assertTrue("plays again past where it broke off", waitFor(() -> elapsed.isShown()
                && "00:02".equals(elapsed.getText().toString())));
    }
}
