package app.presence;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.diversion.ui.PresenceFragment;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.widgets.NoteDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Personal presence: the activity picked in the presence panel and the note typed in the widget's note dialog
 * reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobsTest {
    static StubServer server;
    static Store.User me;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = addUserAtLunch(server);
    }

    /** Adds the test user to the server, out at lunch. */
    public static Store.User addUserAtLunch(StubServer server) {
        Store.User user = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000001");
        user.presence.getAsJsonObject("activity").addProperty("id", "lunch");
        user.presence.getAsJsonObject("activity").addProperty("available", false);
        return user;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The activity picked in the presence panel, then notes typed in the widget's note dialog, reach the server and the panel. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theActivityPickedInThePanelAndTheWidgetsNoteReachTheServer() throws Exception {
        PresenceFragment panel = openPanel(activatedMain(server, me), "Lunch");
        Spinner activities = panel.getView().findViewById(R.id.activity_view_layout).findViewById(R.id.activity_spinner);
        assertTrue("its drop-down arrow shows on the panel", AppJobs.contrastOn(activities.getBackground(),
                panel.getActivity().findViewById(R.id.presence_frame)) >= 3);
        AppJobs.tapSpinnerRow(activities, "In a meeting");
        assertTrue("the server stores it", waitFor(() ->
                "meeting".equals(me.presence.getAsJsonObject("activity").get("id").getAsString())));

        // The widget's note dialog, twice: the panel's header shows the newest note.
        for (String note : new String[] {"Back at one", "Back at two"}) {
            Robolectric.buildActivity(NoteDialog.class).setup().visible();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.NoteEditText)).setText(note);
            AppJobs.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue("the server stores it", waitFor(() -> note.equals(me.presence.get("note").getAsString())));
            assertTrue("the panel shows it", waitFor(() -> find(panel.getView().findViewById(R.id.user_profile_layout), note) != null));
        }
    }

    /**
     * Opens the presence panel from the main screen's right handle, once past its first second and showing the user's current activity
     * (until the own presence is downloaded it shows the list's first activity and ignores picks).
     */
    public static PresenceFragment openPanel(MainFragmentActivity main, String currentActivity) throws InterruptedException {
        PresenceFragment panel = openPanel(main);
        Spinner activities = panel.getView().findViewById(R.id.activity_view_layout).findViewById(R.id.activity_spinner);
        assertTrue("the panel shows the current activity", waitFor(() -> find(activities, currentActivity) != null));
        return panel;
    }

    /** Opens the presence panel from the main screen's right handle, once shown and past its first second, in which it drops taps (wall clock). */
    public static PresenceFragment openPanel(MainFragmentActivity main) throws InterruptedException {
        PresenceFragment panel = pullOutPanel(main);
        assertTrue("the panel shows", waitFor(() -> panel.getView() != null));
        Thread.sleep(1000);
        return panel;
    }

    static PresenceFragment pullOutPanel(MainFragmentActivity main) {
        AppJobs.tap(main.findViewById(R.id.right_handle_button));
        return (PresenceFragment) main.getSupportFragmentManager().findFragmentById(R.id.presence_frame);
    }
}
