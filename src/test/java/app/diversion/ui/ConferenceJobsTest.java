/*
 * Signs Anna in with enhanced conferences and collaboration both off and drives the Conferences
 * screen through the sliding menu. The first test creates, joins, opens, renames and deletes one
 * conference, and ends by checking that the list is empty again. The second recreates the activity
 * while the edit dialog is open and checks that the rename made on the recreated activity reaches
 * the list. The static helpers dialog, addParticipant and shown are shared with other tests, which
 * call them by class name. Each waits through waitFor, because the fragments and the server
 * answers appear only after the taps.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.robolectric.annotation.Config;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Conference jobs from the activated app without enhanced conferences: the Conferences menu entry
 * lists the conferences of the engine's conference service; one is created, joined (the service
 * calls back), opened, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeetNowJobsTest.WorkerThreadFilter.class)
public class ConferenceJobsTest {
    /**
     * One server for the whole class, so conferences made by one test are still there for the
     * other unless deleted.
     */
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        server.store().addUser("evrizo.test", "bo", "Bo", "Lind", "+46700000003");
        // Disabling these for Anna gives the plain conference list and details screens; with
        // collaboration off the details have no Binder button.
        anna.disabledFeatures.add("FeatureConferenceEnhanced");
        anna.disabledFeatures.add("FeatureCollaboration");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void createJoinEditDeleteConference() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        AppJobs.open(main, "Conferences");
        // The sliding menu must have closed as well, or taps could reach the menu instead of the
        // list.
        assertTrue("conference list", waitFor(() -> shown(main) instanceof ConferenceListFragment && shown(main).isResumed()
                && !main.getSlidingMenu().isMenuShowing()));

        // Create: the add dialog from the options menu, a name, OK.
        AppJobs.tap(main, R.id.menu_add_conference);
        // dialog waits until the add dialog is resumed before its view is used.
        AddConferenceFragment add = dialog(main);
        ((TextView) add.getView().findViewById(R.id.conference_name_value_textview)).setText("Team sync");
        // Bo is the one other user, so the search "Lind" suggests only "Bo Lind".
        addParticipant(add.getView(), "Lind", "Bo Lind");
        AppJobs.tap(add.getView().findViewById(R.id.ok_button));
        // The list shows the new name only after the service has created the conference.
        assertTrue("created", waitFor(() -> find(shown(main).getView(), "Team sync") != null));

        // Join: it starts within ten minutes, so the row's join button asks the service to call back.
        View row = (View) find(shown(main).getView(), "Team sync").getParent();
        assertEquals("organized by the user, by name", "Anna Berg", ((TextView) row.findViewById(R.id.conference_textview1)).getText().toString());
        AppJobs.tap(row.findViewById(R.id.button1));
        // The toast text comes from the same string resource the app uses, so the comparison does
        // not depend on the locale.
        String callback = RuntimeEnvironment.getApplication().getString(R.string.callback_in_progress);
        // String.valueOf turns a missing toast (null) into "null", so the equals check cannot
        // throw.
        assertTrue("joined", waitFor(() -> callback.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // Edit from the details: renamed through the service, the details show the new name.
        AppJobs.tap(row);
        assertTrue("details", waitFor(() -> shown(main) instanceof ConferenceDetailsFragment && shown(main).isResumed()));
        // isShown is false when the view or any parent is not visible.
        assertFalse("no Binder button with collaboration off", shown(main).getView().findViewById(R.id.binder_button).isShown());
        AppJobs.tap(main, R.id.edit);
        AddConferenceFragment edit = dialog(main);
        ((TextView) edit.getView().findViewById(R.id.conference_name_value_textview)).setText("Team retro");
        AppJobs.tap(edit.getView().findViewById(R.id.ok_button));
        assertTrue("renamed", waitFor(() -> find(shown(main).getView(), "Team retro") != null));

        // Delete from the edit dialog: confirmed, back to the list, which is empty.
        AppJobs.tap(main, R.id.edit);
        // The delete button sits in the same edit dialog, opened again for the renamed conference.
        AppJobs.tap(dialog(main).getView().findViewById(R.id.delete_button));
        assertTrue("confirmation", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AppJobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Deleting returns from the details to the list; the list counts as empty only when its
        // layout has no child rows.
        assertTrue("deleted", waitFor(() -> shown(main) instanceof ConferenceListFragment && shown(main).isResumed()
                && ((ViewGroup) shown(main).getView().findViewById(R.id.conferences_list_layout)).getChildCount() == 0));
        assertNull(find(shown(main).getView(), "Team retro"));
        // The empty view is shown in place of the rows.
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.empty).getVisibility());
    }

    /** The phone turns while a conference's edit dialog is open (the details close): the name saved there reaches the list. */
    @Test
    public void aNameSavedAfterThePhoneTurnedReachesTheList() throws Exception {
        // The controller is kept so the activity can later be recreated as on a rotation.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                AppJobs.activate(server, anna)).setup().visible();
        MainFragmentActivity main = controller.get();
        AppJobs.open(main, "Conferences");
        assertTrue("conference list", waitFor(() -> shown(main) instanceof ConferenceListFragment && shown(main).isResumed()
                && !main.getSlidingMenu().isMenuShowing()));
        AppJobs.tap(main, R.id.menu_add_conference);
        ((TextView) dialog(main).getView().findViewById(R.id.conference_name_value_textview)).setText("Board");
        addParticipant(dialog(main).getView(), "Lind", "Bo Lind");
        AppJobs.tap(dialog(main).getView().findViewById(R.id.ok_button));
        assertTrue("created", waitFor(() -> find(shown(main).getView(), "Board") != null));
        AppJobs.tap((View) find(shown(main).getView(), "Board").getParent());
        assertTrue("details", waitFor(() -> shown(main) instanceof ConferenceDetailsFragment && shown(main).isResumed()));
        // The conference is read from the details' arguments so it can be deleted through the
        // service at the end.
        Conference board = shown(main).getArguments().getParcelable("Conference");
        AppJobs.tap(main, R.id.edit);
        // Called only to wait until the edit dialog is resumed before the activity is recreated.
        dialog(main);

        // recreate destroys the activity and builds a new one from saved state; the restored
        // dialog belongs to the new activity, so it is found through turned, not main.
        MainFragmentActivity turned = controller.recreate().get(); // the phone turns
        ((TextView) dialog(turned).getView().findViewById(R.id.conference_name_value_textview)).setText("Board review");
        AppJobs.tap(dialog(turned).getView().findViewById(R.id.ok_button));
        // The details are gone after the turn, so the list is opened again to see the new name.
        AppJobs.open(turned, "Conferences");
        assertTrue("renamed", waitFor(() -> shown(turned) instanceof ConferenceListFragment
                && find(shown(turned).getView(), "Board review") != null));
        // Removes Board again through the service; the completion is null, so the outcome is not
        // awaited.
        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().deleteConference(board.getId(), null);
    }

    /**
     * Polls until a resumed AddConferenceFragment exists, then returns the first such one.
     * Filtering on isResumed skips an instance that is present in the manager but not active, as
     * may happen while one closes and another opens.
     */
    static AddConferenceFragment dialog(MainFragmentActivity main) throws InterruptedException {
        assertTrue("conference dialog", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AddConferenceFragment && f.isResumed())));
        return (AddConferenceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddConferenceFragment && f.isResumed()).findFirst().get();
    }

    /** Types the search into the dialog's participants field and taps the suggestion with the name (OK needs a participant). */
    static void addParticipant(View dialog, String search, String name) throws InterruptedException {
        // Counting the chips first lets the helper work on a dialog that already has participants.
        DelayAutoCompleteTextView people = dialog.findViewById(R.id.participants_edit_text);
        int before = people.getParticipants().size();
        // The tap gives the field focus before the text is set.
        AppJobs.tap(people);
        people.setText(search);
        assertTrue(name + " suggested", waitFor(() -> people.getAdapter().getCount() > 0));
        // The drop-down the field opens as suggestions come in (its window has no focus in the test).
        people.showDropDown();
        // The drop-down is its own window, so the name is searched across all windows, not in the
        // dialog's view.
        assertTrue("drop-down shown", waitFor(() -> AppJobs.findInWindows(name) != null));
        AppJobs.tap(AppJobs.findInWindows(name));
        // A participant counts as added only when the chip count has grown by exactly one.
        assertTrue("chip made", waitFor(() -> people.getParticipants().size() == before + 1));
    }

    /**
     * The fragment currently in the main container, or null when none is there.
     */
    static Fragment shown(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
