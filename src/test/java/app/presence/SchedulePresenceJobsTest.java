package app.presence;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;


import app.diversion.ui.SchedulePresenceFragment;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** Scheduled presence from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SchedulePresenceJobsTest {
    static StubServer server;
    static Store.User me;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000001");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** An event with an activity, added on the menu's scheduled presence screen, is stored in the server's calendar and shows in the schedule. */
    @Test
    public void aScheduledPresenceAddedFromTheMenuReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        AppJobs.open(main, "Scheduled presence");
        assertTrue("the schedule shows", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SchedulePresenceFragment && f.isResumed())));
        assertTrue("the menu closed", waitFor(() -> !main.getSlidingMenu().isMenuShowing()));
        AppJobs.tapMenuItem(main.findViewById(R.id.toolbar), R.id.menu_add_scheduled_presence);
        assertTrue("the event dialog shows", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add") != null
                && main.getSupportFragmentManager().findFragmentByTag("add").getView() != null));
        View dialog = main.getSupportFragmentManager().findFragmentByTag("add").getView();
        Spinner activities = dialog.findViewById(R.id.activity_spinner);
        Spinner roles = dialog.findViewById(R.id.role_spinner);
        Spinner notes = dialog.findViewById(R.id.note_options_spinner);
        assertTrue("the dialog is laid out", waitFor(() -> activities.getSelectedView() != null
                && roles.getSelectedView() != null && notes.getSelectedView() != null));
        AppJobs.tapSpinnerRow(activities, "In a meeting");
        AppJobs.tapMenuItem(dialog.findViewById(R.id.toolbar), R.id.rp_picker_done_item);
        assertTrue("the server stores it", waitFor(() -> me.presenceEvents.values().stream()
                .anyMatch(e -> e.has("activity") && "meeting".equals(e.get("activity").getAsString()))));
        View schedule = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SchedulePresenceFragment).findFirst().get().getView();
        assertTrue("the schedule shows it", waitFor(() -> AppJobs.find(schedule, "In a meeting") != null));
        assertNull("no Join meet below it", AppJobs.find(schedule, "Join meet"));
    }
}
