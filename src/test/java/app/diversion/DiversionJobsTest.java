/*
 * Two tests sign in as the user "anna" against a shared stub server and start from the presence
 * panel's diversion row. The first test adds an activity diversion through the diversion picker.
 * On the way it closes and reopens both that picker and its contact picker, checks the search
 * field's colour contrast on the bar, types "Bo" and picks his mobile number from a dialog, then
 * checks the server store and the list. The second test adds a primary call-diversion rule from
 * the dialog's second tab and closes the dialog with its navigation button. Fragments are located
 * with find, which also searches child fragment managers.
 */
package app.diversion;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.tapMenuItem;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import app.diversion.ui.AddEditCallDiversionFragment;
import app.diversion.ui.CallDiversionsFragment;
import app.diversion.ui.ContactPickerDialog;
import app.diversion.ui.DiversionFragment;
import app.diversion.ui.DiversionPickerFragment;
import app.diversion.ui.PresenceFragment;
import app.presence.PresenceJobsTest;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** Diversions from the presence panel's diversion row: activity diversions and call-diversion rules. */
@RunWith(RobolectricTestRunner.class)
public class DiversionJobsTest {
    /**
     * One server for the whole class. State a test writes, such as the activity diversion, stays
     * in the store for the other test, whatever order they run in.
     */
    static StubServer server;
    static Store.User me;
    static Store.User bo;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000001");
        // Bo only takes part as a contact: his mobile number is the one picked and expected on the
        // server.
        bo = server.store().addUser("evrizo.test", "bo", "Bo", "Ek", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * An activity diversion for an unavailable activity, its number picked from a contact found in the number
     * picker's search, is stored on the server and shows in the list.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anActivityDiversionAddedInThePickerReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main);
        tap(panel.getView().findViewById(R.id.diversion_view));
        // DiversionFragment is looked up through find, which also searches child managers. The
        // wait also requires it to be resumed before its view is used.
        assertTrue("the activity diversions show", waitFor(() -> find(main.getSupportFragmentManager(), DiversionFragment.class) != null
                && find(main.getSupportFragmentManager(), DiversionFragment.class).isResumed()));
        // Kept for the whole test: once the picker closes it must be shown again, and at the end
        // it must list the new number.
        View list = find(main.getSupportFragmentManager(), DiversionFragment.class).getView();
        assertTrue("adding is open", waitFor(() -> list.findViewById(R.id.add_button).isEnabled()));
        tap(list.findViewById(R.id.add_button));
        assertTrue("the picker shows", waitFor(() -> find(main.getSupportFragmentManager(), DiversionPickerFragment.class) != null));
        // The close on the picker's bar closes it (the list shows again); adding opens it anew.
        AppJobs.tapBarClose(find(main.getSupportFragmentManager(), DiversionPickerFragment.class).getView().findViewById(R.id.toolbar));
        // Closing only counts when the picker fragment is gone and the list is visible again, not
        // merely hidden behind it.
        assertTrue("the picker closed", waitFor(() -> find(main.getSupportFragmentManager(), DiversionPickerFragment.class) == null && list.isShown()));
        tap(list.findViewById(R.id.add_button));
        assertTrue("the picker shows again", waitFor(() -> find(main.getSupportFragmentManager(), DiversionPickerFragment.class) != null));
        View picker = find(main.getSupportFragmentManager(), DiversionPickerFragment.class).getView();
        Spinner activities = picker.findViewById(R.id.activity_spinner);
        AppJobs.tapSpinnerRow(activities, "Lunch");
        // The row labelled "Lunch" must carry the id "lunch". That id is the key read back from
        // the user's activity diversions on the server at the end.
        assertEquals("lunch", ((UserActivity) activities.getSelectedItem()).getId());

        tap(picker.findViewById(R.id.contact_button));
        assertTrue("the number picker shows", waitFor(() -> contactPicker(main) != null && contactPicker(main).getView() != null));
        // Its bar's arrow folds the open search, then its close shows there and closes it (the picker shows again).
        AppJobs.tapBarClose(contactPicker(main).getView().findViewById(R.id.toolbar));
        AppJobs.tapBarClose(contactPicker(main).getView().findViewById(R.id.toolbar));
        // The picker view fetched earlier must be shown again once the number picker is gone.
        assertTrue("the number picker closed", waitFor(() -> contactPicker(main) == null && picker.isShown()));
        tap(picker.findViewById(R.id.contact_button));
        assertTrue("the number picker shows again", waitFor(() -> contactPicker(main) != null && contactPicker(main).getView() != null));
        View contacts = contactPicker(main).getView();
        // The picker opens with its search field already open; field below is the EditText inside
        // that SearchView.
        assertTrue("with its search field open", waitFor(() -> AppJobs.find(contacts, SearchView.class) != null));
        // Its field's hint, then the name typed into it, read on the bar as its title does; typing finds the contact.
        EditText field = AppJobs.find(AppJobs.find(contacts, SearchView.class), EditText.class);
        // The field must still be empty so the hint is what shows. The hint colour needs a
        // contrast of at least 3 on the toolbar according to AppJobs.contrastOn, and the typed
        // text below needs at least 4.5.
        assertTrue("the hint reads on the bar", field.getText().length() == 0
                && AppJobs.contrastOn(new ColorDrawable(field.getCurrentHintTextColor()), contacts.findViewById(R.id.toolbar)) >= 3);
        // The virtual keyboard map turns "Bo" into key down and up events, with shift for the
        // capital. Dispatching them at the root reaches the focused field as typing would, rather
        // than setting its text directly.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Bo".toCharArray())) {
            contacts.getRootView().dispatchKeyEvent(key);
        }
        assertTrue("the typed name reads on the bar", "Bo".contentEquals(field.getText())
                && AppJobs.contrastOn(new ColorDrawable(field.getCurrentTextColor()), contacts.findViewById(R.id.toolbar)) >= 4.5);
        assertTrue("Bo is found", waitFor(() -> AppJobs.find(contacts, "Bo Ek") != null));
        tap(AppJobs.clickable(AppJobs.find(contacts, "Bo Ek")));
        // The numbers come in the most recently shown dialog. The wait needs it to be an
        // AlertDialog whose list view shows Bo's mobile number before that row is tapped.
        assertTrue("his numbers are offered", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && AppJobs.find(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), bo.mobile) != null));
        tap(AppJobs.find(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), bo.mobile));
        EditText number = picker.findViewById(R.id.number_edit);
        assertTrue("his number is filled in", waitFor(() -> number.getText().toString().equals(bo.mobile)));
        tapMenuItem(picker.findViewById(R.id.toolbar), R.id.rp_picker_done_item);
        // Tapping done on the picker's bar must store Bo's number on the server under the "lunch"
        // activity.
        assertTrue("the server stores it", waitFor(() -> bo.mobile.equals(me.activityDiversion.get("lunch"))));
        assertTrue("the list shows it", waitFor(() -> AppJobs.find(list, bo.mobile) != null));
    }

    /** A call-diversion rule added in the dialog's second tab is stored on the server for the line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCallDiversionRuleAddedInTheDialogReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main);
        tap(panel.getView().findViewById(R.id.diversion_view));
        // The diversion dialog is found by its tag, and its view must exist before its toolbar and
        // tabs are read.
        assertTrue("the dialog shows", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("diversionfragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("diversionfragment").getView() != null));
        View dialog = main.getSupportFragmentManager().findFragmentByTag("diversionfragment").getView();
        assertTrue("titled above its tabs", AppJobs.find(dialog.findViewById(R.id.toolbar), "Diversions") != null
                && AppJobs.find(dialog.findViewById(R.id.toolbar), "Diversions").isShown());
        TabLayout tabs = dialog.findViewById(R.id.tabs);
        // Index 1 is the second tab, which shows the call-diversion rules.
        tabs.getTabAt(1).select();
        assertTrue("the call diversions show", waitFor(() -> find(main.getSupportFragmentManager(), CallDiversionsFragment.class) != null
                && find(main.getSupportFragmentManager(), CallDiversionsFragment.class).isResumed()));
        View list = find(main.getSupportFragmentManager(), CallDiversionsFragment.class).getView();
        // No call-diversion rule exists yet for this user, since the other test stores only an
        // activity diversion, so the list shows its empty-list text.
        assertNotNull("the empty list says so", AppJobs.find(list, main.getString(R.string.no_call_diversions)));
        assertTrue("adding is open", waitFor(() -> list.findViewById(R.id.add).isEnabled()));
        tap(list.findViewById(R.id.add));
        assertTrue("the editor shows", waitFor(() -> find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class) != null
                && find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class).getView() != null));
        // The close on the editor's bar closes it (the list shows again); adding opens it anew.
        AppJobs.tapBarClose(find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class).getView().findViewById(R.id.toolbar));
        assertTrue("the editor closed", waitFor(() -> find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class) == null && list.isShown()));
        tap(list.findViewById(R.id.add));
        assertTrue("the editor shows again", waitFor(() -> find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class) != null
                && find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class).getView() != null));
        View editor = find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class).getView();
        ((EditText) editor.findViewById(R.id.primary_diversion_number)).setText("+46700000066");
        tapMenuItem(editor.findViewById(R.id.toolbar), R.id.rp_picker_done_item);
        // The rule is stored under the key "PRIMARY", and its map must hold the number entered.
        assertTrue("the server stores it", waitFor(() -> me.diversionRules.containsKey("PRIMARY")
                && me.diversionRules.get("PRIMARY").containsValue("+46700000066")));
        // Back in the dialog, its toolbar's navigation button closes it.
        assertTrue("the editor closed", waitFor(() -> find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class) == null));
        // The first ImageButton found in the toolbar is taken as its navigation button.
        ImageButton close = AppJobs.find(dialog.findViewById(R.id.toolbar), ImageButton.class);
        assertNotNull("a navigation button", close);
        assertTrue("its arrow shows on the bar", AppJobs.contrastOn(close.getDrawable(), dialog.findViewById(R.id.toolbar)) >= 3);
        tap(close);
        // Closing removes the fragment, so its tag no longer resolves.
        assertTrue("the dialog is gone", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("diversionfragment") == null));
    }

    static Fragment contactPicker(MainFragmentActivity main) {
        // Looked up afresh on each call, so waits see whether the number picker is open now, with
        // null once it is closed.
        return find(main.getSupportFragmentManager(), ContactPickerDialog.class);
    }

    /** The fragment of the type anywhere under the manager, or null. */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Searches depth-first, each fragment before its child manager's fragments. It returns the
        // first fragment of the type in that order, or null when none exists anywhere under the
        // manager.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
