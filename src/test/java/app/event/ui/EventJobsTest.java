package app.event.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.diversion.ui.CreateEventDialog;
import app.diversion.ui.EventDetailsFragment;
import app.diversion.ui.EventListFragment;
import app.diversion.ui.RecurrenceDialog;
import stubserver.StubServer;
import stubserver.Store;

/**
 * Event jobs from the activated app with enhanced conferences and without collaboration: the
 * Conferences menu entry lists the server's events, the create dialog saves a new one repeating weekly
 * (its recurrence row opens the recurrence dialog), joining an
 * event that starts now asks the server to call back through the dial-in dialog, and the event is
 * renamed and deleted from its details.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    static StubServer server;
    static Store.User anna;
    static JsonObject standup;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        anna.disabledFeatures.add("FeatureCollaboration");
        standup = EventWebMeetJobsTest.event(server, anna, 1, "Standup", false);
        server.store().events.put(1, standup);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createDialInEditDeleteEvents() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        AppJobs.open(main, "Conferences");
        assertTrue("event listed", waitFor(() -> shown(main) instanceof EventListFragment
                && find(shown(main).getView(), "Standup") != null));

        // Create: the dialog from the options menu, a name, a weekly repeat on Tuesday from the recurrence row, done; the
        // server stores it with its rule and the list shows it.
        tap(main, R.id.menu_add_conference);
        assertTrue("create dialog", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("create_event") instanceof CreateEventDialog
                && main.getSupportFragmentManager().findFragmentByTag("create_event").isResumed()));
        // The close on its bar shows there and closes it: the list shows again. Then it is opened again.
        AppJobs.tapBarClose(main.getSupportFragmentManager().findFragmentByTag("create_event").getView().findViewById(R.id.toolbar));
        assertTrue("closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("create_event") == null && shown(main).isVisible()));
        tap(main, R.id.menu_add_conference);
        assertTrue("create dialog", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("create_event") instanceof CreateEventDialog
                && main.getSupportFragmentManager().findFragmentByTag("create_event").isResumed()));
        View form = main.getSupportFragmentManager().findFragmentByTag("create_event").getView();
        find(form, EditText.class).setText("Planning");
        tap(find(form, main.getString(R.string.presence_activity_never_ends)));
        assertTrue("recurrence dialog", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("recurrence") instanceof RecurrenceDialog
                && main.getSupportFragmentManager().findFragmentByTag("recurrence").isResumed()));
        // Its close, on its bar, closes it: the form shows again. Then it is opened again.
        AppJobs.tapBarClose(main.getSupportFragmentManager().findFragmentByTag("recurrence").getView().findViewById(R.id.toolbar));
        assertTrue("closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("recurrence") == null && form.isShown()));
        tap(find(form, main.getString(R.string.presence_activity_never_ends)));
        assertTrue("recurrence dialog", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("recurrence") instanceof RecurrenceDialog
                && main.getSupportFragmentManager().findFragmentByTag("recurrence").isResumed()));
        View rule = main.getSupportFragmentManager().findFragmentByTag("recurrence").getView();
        AppJobs.tapSpinnerRow(rule.findViewById(R.id.rp_picker_period_dropdown), "week");
        tap(find(rule, main.getString(R.string.tuesday)));
        tap(rule.findViewById(R.id.rp_picker_done_item));
        assertTrue("repeat shown", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("recurrence") == null
                && find(form, main.getString(R.string.presence_activity_never_ends)) == null));
        tap(form.findViewById(R.id.rp_picker_done_item));
        assertTrue("created", waitFor(() -> server.store().events.values().stream().anyMatch(e -> "Planning".equals(e.get("name").getAsString())
                && "WEEKLY".equals(e.get("recurringType").getAsString()) && "[\"TU\"]".equals(String.valueOf(e.get("daysOfWeek"))))
                && find(shown(main).getView(), "Planning") != null));

        // Join: the details of the event that starts now, join, the dial-in dialog's "join audio";
        // the server calls back into the event's conference.
        tap(find(shown(main).getView(), "Standup"));
        assertTrue("details", waitFor(() -> shown(main) instanceof EventDetailsFragment && shown(main).isResumed()));
        tap(find(shown(main).getView(), main.getString(R.string.join))); // the details' join button reads its word
        assertTrue("dial-in dialog", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tap(options.getChildAt(0));
        assertTrue("called back", waitFor(() -> server.store().calls.values().stream()
                .anyMatch(c -> c.has("eventId") && c.get("eventId").getAsInt() == 1 && anna.address().equals(c.get("user").getAsString()))));

        // Edit from the details: renamed on the server, the details show the new name.
        tap(main, R.id.edit);
        assertTrue("edit dialog", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("edit_event") instanceof CreateEventDialog
                && main.getSupportFragmentManager().findFragmentByTag("edit_event").isResumed()));
        View edit = main.getSupportFragmentManager().findFragmentByTag("edit_event").getView();
        find(edit, EditText.class).setText("Daily standup");
        tap(edit.findViewById(R.id.rp_picker_done_item));
        assertTrue("renamed", waitFor(() -> "Daily standup".equals(standup.get("name").getAsString())
                && find(shown(main).getView(), "Daily standup") != null));

        // Delete from the details' menu, confirmed: gone from the server, back to the list.
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.Delete));
        assertTrue("confirmation", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("deleted", waitFor(() -> !server.store().events.containsKey(1) && shown(main) instanceof EventListFragment));
    }
}
