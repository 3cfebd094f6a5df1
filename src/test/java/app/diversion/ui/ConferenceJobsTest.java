package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class ConferenceJobsTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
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
        main.onSlideMenuItemSelected(10, null);
        assertTrue("conference list", waitFor(() -> shown(main) instanceof ConferenceListFragment && shown(main).isResumed()));

        // Create: the add dialog from the options menu, a name, OK.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_add_conference));
        AddConferenceFragment add = dialog(main);
        ((TextView) add.getView().findViewById(R.id.conference_name_value_textview)).setText("Team sync");
        add.getView().findViewById(R.id.ok_button).performClick();
        assertTrue("created", waitFor(() -> find(shown(main).getView(), "Team sync") != null));

        // Join: it starts within ten minutes, so the row's join button asks the service to call back.
        View row = (View) find(shown(main).getView(), "Team sync").getParent();
        row.findViewById(R.id.button1).performClick();
        String callback = RuntimeEnvironment.getApplication().getString(R.string.callback_in_progress);
        assertTrue("joined", waitFor(() -> callback.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // Edit from the details: renamed through the service, the details show the new name.
        row.performClick();
        assertTrue("details", waitFor(() -> shown(main) instanceof ConferenceDetailsFragment && shown(main).isResumed()));
        assertTrue(shadowOf(main).clickMenuItem(R.id.edit));
        AddConferenceFragment edit = dialog(main);
        ((TextView) edit.getView().findViewById(R.id.conference_name_value_textview)).setText("Team retro");
        edit.getView().findViewById(R.id.ok_button).performClick();
        assertTrue("renamed", waitFor(() -> find(shown(main).getView(), "Team retro") != null));

        // Delete from the edit dialog: confirmed, back to the list, which is empty.
        assertTrue(shadowOf(main).clickMenuItem(R.id.edit));
        dialog(main).getView().findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("deleted", waitFor(() -> shown(main) instanceof ConferenceListFragment && shown(main).isResumed()
                && ((ViewGroup) shown(main).getView().findViewById(R.id.conferences_list_layout)).getChildCount() == 0));
        assertNull(find(shown(main).getView(), "Team retro"));
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.empty).getVisibility());
    }

    static AddConferenceFragment dialog(MainFragmentActivity main) throws InterruptedException {
        assertTrue("conference dialog", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AddConferenceFragment && f.isResumed())));
        return (AddConferenceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddConferenceFragment && f.isResumed()).findFirst().get();
    }

    static Fragment shown(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
