package contacts;

import static com.evrizo.mobile.android.AppJobs.activate;
import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.diversion.ui.ContactDetailsFragment;
import app.permission.PermissionsHandler;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** The contacts list: the server's contacts show with their presence, and a tap opens the details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    static StubServer server;
    static Store.User me;
    static Store.User bo;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000001");
        bo = server.store().addUser("evrizo.test", "bo", "Bo", "Ek", "+46700000002");
        bo.presence.getAsJsonObject("activity").addProperty("id", "lunch");
        bo.presence.addProperty("note", "Back at one");
        me.list.add(bo.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheServersContactsWithPresenceAndATapOpensTheDetails() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> find(root, "Bo Ek") != null));
        assertNotNull("with his activity", find(root, "Lunch"));
        assertNotNull("and note", find(root, "Back at one"));

        View row = find(root, "Bo Ek");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue("details open", waitFor(() -> details(main) != null));
        assertEquals("bo@evrizo.test", details(main).getArguments().getString("contact.id"));
    }

    /** Contact details from the list: the contact's presence and vCard, and the call row places a VoIP call to the preferred number. */
    @Test
    public void detailsShowPresenceAndFieldsAndCallThePreferredNumber() throws Exception {
        Intent toMain = activate(server, me);
        // The onboarding's VoIP choice: VoIP on, with the audio permissions granted.
        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().getAudioPermissions());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible().get();
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> find(root, "Bo Ek") != null));
        View row = find(root, "Bo Ek");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue("details show his presence", waitFor(() -> details(main) != null && details(main).getView() != null
                && find(details(main).getView(), "Back at one") != null && find(details(main).getView(), "Lunch") != null));
        assertTrue("and his vCard's e-mail address", waitFor(() -> find(details(main).getView(), bo.address()) != null));
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));
        View call = find(details(main).getView(), main.getString(R.string.detail_call_title));
        ((View) call.getParent()).findViewById(R.id.second_action_button).performClick();
        assertTrue("VoIP call placed", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        assertEquals("his office number", bo.office, engine.getCallService().getCalls().get(0).getRemotePartyId());
    }

    /** Search: a name typed in the action bar's search field lists the matching directory user from the server. */
    @Test
    public void searchListsTheMatchingDirectoryUser() throws Exception {
        server.store().addUser("evrizo.test", "cia", "Cia", "Dahl", "+46700000003");
        MainFragmentActivity main = activatedMain(server, me);
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> find(root, "Bo Ek") != null));
        assertNull("Cia is not in the list", find(root, "Cia Dahl"));
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Cia", false);
        assertTrue("Cia is found", waitFor(() -> find(root, "Cia Dahl") != null));
    }

    static Fragment details(MainFragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactDetailsFragment) {
                return f;
            }
        }
        return null;
    }
}
