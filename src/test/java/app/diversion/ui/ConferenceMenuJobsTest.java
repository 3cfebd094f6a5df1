/*
 * Creates a conference directly through the engine's conference service, opens the conference list
 * from the Rooms overflow menu and works on that conference only through its row's long-press
 * context menu. Edit opens the same add dialog the other conference tests use, reached through
 * their shared helpers; Delete asks for confirmation in an AlertDialog. The test ends by checking
 * that the list has no rows and shows its empty view.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.robolectric.annotation.Config;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The conference list's long-press menu (the list from Rooms' menu): the organizer edits a conference in the edit dialog it opens
 * (renamed in the engine's conference service, the list shows the new name), then deletes it after
 * confirming (the list is empty).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeetNowJobsTest.WorkerThreadFilter.class)
public class ConferenceMenuJobsTest {
    /**
     * Started once for the class and stopped after it.
     */
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        server.store().addUser("evrizo.test", "bo", "Bo", "Lind", "+46700000003");
        // Only the enhanced conference feature is off here; collaboration stays on for Anna.
        anna.disabledFeatures.add("FeatureConferenceEnhanced");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void longPressEditsAndDeletesAConference() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        // Made straight in the service, starting now and planned in no room (""), so the list has
        // a row to long-press.
        ConferenceWebMeetJobsTest.conference("Team sync", "");
        AppJobs.open(main, "Rooms");
        assertTrue(waitFor(() -> shown(main) instanceof RoomsFragment && !main.getSlidingMenu().isMenuShowing()));
        // The list is reached from the Rooms screen's overflow item, not from the sliding menu.
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.menu_meets));
        assertTrue("conference listed", waitFor(() -> shown(main) instanceof ConferenceListFragment
                && find(shown(main).getView(), "Team sync") != null));

        // Edit: long-press, Edit, a new name, OK.
        menuItem(main, "Team sync", main.getString(R.string.schedule_item_menu_edit));
        AddConferenceFragment edit = ConferenceJobsTest.dialog(main);
        ((TextView) edit.getView().findViewById(R.id.conference_name_value_textview)).setText("Team retro");
        // A conference made through the service has no participant, and the dialog's OK needs one.
        ConferenceJobsTest.addParticipant(edit.getView(), "Lind", "Bo Lind");
        AppJobs.tap(edit.getView().findViewById(R.id.ok_button));
        assertTrue("renamed", waitFor(() -> find(shown(main).getView(), "Team retro") != null));
        // The old name must be gone, so the rename replaced the row instead of adding a second
        // one.
        assertNull(find(shown(main).getView(), "Team sync"));

        // Delete: long-press, Delete, confirmed; the list is empty.
        menuItem(main, "Team retro", main.getString(R.string.delete_ok_button));
        assertTrue("confirmation", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AppJobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The list's view is taken once; the deletion keeps the list shown, so the same view is
        // checked.
        View list = shown(main).getView();
        assertTrue("deleted", waitFor(() -> ((ViewGroup) list.findViewById(R.id.conferences_list_layout)).getChildCount() == 0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    /** Long-presses the conference's row and taps the context menu's item with this title. */
    static void menuItem(MainFragmentActivity main, String conference, String title) throws InterruptedException {
        // The row is the parent of the text view that shows the conference's name.
        View row = (View) find(shown(main).getView(), conference).getParent();
        AppJobs.longPress(row);
        // The context menu opens in its own window, so its item is searched across all windows and
        // polled until it appears.
        assertTrue(title + " in the menu of " + conference, waitFor(() -> AppJobs.findInWindows(title) != null));
        AppJobs.tap(AppJobs.findInWindows(title));
    }
}
