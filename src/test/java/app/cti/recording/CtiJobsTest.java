package app.cti.recording;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ui.binding.CtiCallRecordingItemBinding;
import stubserver.Store;
import stubserver.StubServer;

/** CTI job: the call recordings screen lists the user's calls from the server's event stream, starts a recording, and saves then discards a company recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CtiJobsTest {
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "fia", "Fia", "Gran", "+46700000006");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The ongoing CTI call is listed, its start button starts the recording on the server and stops it (the row says so), and a company recording is saved, then discarded (the row says so). */
    @Test
    public void recordingsListTheCallAndStartRecording() throws Exception {
        Store.CtiCall call = server.store().addCtiCall(user, "+46700000044", true);
        MainFragmentActivity main = AppJobs.activatedMain(server, user);
        // The app's process comes to the foreground (Robolectric runs no process lifecycle of its own).
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        AppJobs.open(main, "Calls");
        View screen = main.getWindow().getDecorView();
        assertTrue("recordings shown", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CallRecordingFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("CallRecordingFragment").isResumed()));
        RecyclerView list = AppJobs.find(main.getSupportFragmentManager().findFragmentByTag("CallRecordingFragment").getView(), RecyclerView.class);
        assertTrue("call in the list", waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertTrue("the header says what the list holds", waitFor(() -> find(screen, main.getString(com.evrizo.mobile.android.R.string.cti_calls_header)) != null));
        list.scrollToPosition(1);
        assertTrue("call listed", waitFor(() -> find(screen, "+46700000044") != null));

        View row = find(screen, "+46700000044");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        CtiCallRecordingItemBinding binding = DataBindingUtil.getBinding(row);
        tap(binding.mActionIconTwo);
        // The row updates (its button, disabled by the tap, is offered again as Stop) before the user stops it.
        assertTrue("recording started", waitFor(() -> call.recording && binding.mActionIconTwo.isEnabled()));
        // Stopped, the row says what happened.
        tap(binding.mActionIconTwo);
        assertTrue("the row says the recording stopped", waitFor(() -> !call.recording
                && binding.mLabelText.getText().toString().equals(main.getString(com.evrizo.mobile.android.R.string.personal_call_recording_stopped))));

        // A company recording: the row offers to save it, and its button saves it with its audio.
        server.store().startExternalRecording(call);
        assertTrue("save offered", waitFor(() -> binding.mLabelText.getText().toString().contains(main.getString(com.evrizo.mobile.android.R.string.press_to_save_call_recording))));
        tap(binding.mActionIconOne);
        assertTrue("saved", waitFor(() -> "EXTERNAL_RECORDING_SAVED".equals(call.event)));
        String savedId = user.commLog.get(user.commLog.size() - 1).get("itemId").getAsString();
        assertTrue("audio kept", server.store().audio.containsKey(savedId));

        // Saved, the recording goes on: the row says it will be saved, and its button, now the discard one, discards it.
        assertTrue("will be saved", waitFor(() -> binding.mLabelText.getText().toString().contains(main.getString(com.evrizo.mobile.android.R.string.call_recording_will_be_saved))));
        assertTrue("discard icon", shows(binding.mActionIconOne, com.evrizo.mobile.android.R.drawable.ic_content_discard_rec));
        tap(binding.mActionIconOne);
        assertTrue("discarded", waitFor(() -> "EXTERNAL_RECORDING_DISCARDED".equals(call.event)));
        assertTrue("the row says the recording was discarded", waitFor(() -> binding.mLabelText.getText().toString().equals(main.getString(com.evrizo.mobile.android.R.string.call_recording_discarded))));
        assertFalse("saved item gone", user.commLog.stream().anyMatch(i -> savedId.equals(i.get("itemId").getAsString())));
        assertFalse("audio gone", server.store().audio.containsKey(savedId));

        // Own recording stopped, a company recording paused: its resume button shows beside the start button, in other art.
        server.store().startExternalRecording(call);
        assertTrue("pause offered", waitFor(() -> binding.mIconImage.isShown() && binding.mIconImage.isEnabled()));
        tap(binding.mIconImage);
        assertTrue("paused", waitFor(() -> call.externalPaused));
        assertTrue("resume beside start", waitFor(() -> shows(binding.mIconImage, com.evrizo.mobile.android.R.drawable.ic_content_resume_rec)
                && shows(binding.mActionIconTwo, com.evrizo.mobile.android.R.drawable.ic_content_start_rec)));
        assertFalse("resume and start drawn alike", ((BitmapDrawable) binding.mIconImage.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) binding.mActionIconTwo.getDrawable()).getBitmap()));
    }

    private static boolean shows(android.widget.ImageView view, int drawable) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) view.getResources().getDrawable(drawable, null)).getBitmap());
    }
}
