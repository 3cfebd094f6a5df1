/*
 * Robolectric tests for the contacts list run against one stub server shared by every test in the
 * class. The users me and bo live in that server, with bo on my list, and the tests activate the
 * app as me. Each test waits for the list, taps bo and then works in the list, his details, the
 * search or the details' menu, polling with waitFor because the data arrives asynchronously. The
 * helper details finds the open ContactDetailsFragment, and collapseButton finds the toolbar's
 * search-collapse button. Store changes persist between tests, so a test that changes shared
 * status undoes it.
 */
package contacts;

import static com.evrizo.mobile.android.AppJobs.activate;
import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.clickable;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.tapMenuItem;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.diversion.ui.ContactDetailsFragment;
import app.diversion.ui.SchedulePresenceFragment;
import app.permission.PermissionsHandler;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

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
        // The presence must already hold an activity object, since getAsJsonObject returns null
        // for a missing member.
        bo.presence.getAsJsonObject("activity").addProperty("id", "lunch");
        bo.presence.addProperty("note", "Back at one");
        me.list.add(bo.address());
        // Truncating to seconds keeps the dt-start and dt-end strings free of a fraction of a
        // second.
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        // The event runs from 600 s before now to 3000 s after it, so it is current when the tests
        // run; its activity lunch matches bo's presence.
        bo.presenceEvents.put("dentist", JsonParser.parseString("{\"presenceId\": \"dentist\", \"name\": \"Dentist\", "
                + "\"activity\": \"lunch\", \"source\": \"INTERNAL\", \"deleted\": false, \"dt-start\": \"" + now.minusSeconds(600)
                + "\", \"dt-end\": \"" + now.plusSeconds(3000) + "\"}").getAsJsonObject());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheServersContactsWithPresenceAndATapOpensTheDetails() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        View root = main.getWindow().getDecorView();
        // The list fills only after the server answers, so the first lookup has to poll.
        assertTrue("Bo is listed", waitFor(() -> find(root, "Bo Ek") != null));
        assertNotNull("with his activity", find(root, "Lunch"));
        assertNotNull("and note", find(root, "Back at one"));
        assertNull("no Join meet below the list", find(root, "Join meet"));

        tap(clickable(find(root, "Bo Ek")));
        assertTrue("details open", waitFor(() -> details(main) != null));
        // The details get the contact's address as contact.id, built from the user name and domain
        // given to addUser.
        assertEquals("bo@evrizo.test", details(main).getArguments().getString("contact.id"));

        // His schedule from the details: his event, with no "nothing scheduled" above it.
        assertTrue("his schedule offered", waitFor(() -> details(main).getView() != null
                && details(main).getView().findViewById(R.id.future_more).isShown()));
        View more = details(main).getView().findViewById(R.id.future_more);
        // Scrolls the enclosing scroll view so the view lies on screen before it is tapped.
        more.requestRectangleOnScreen(new Rect(0, 0, more.getWidth(), more.getHeight()), true); // scrolled to
        tap(more);
        assertTrue("his schedule shows", waitFor(() -> AppJobs.shown(main) instanceof SchedulePresenceFragment));
        assertTrue("with his event", waitFor(() -> find(AppJobs.shown(main).getView(), "Dentist") != null));
        // Searches the whole window for the empty-month message, so its absence is checked
        // wherever the schedule puts it.
        assertNull(find(root, main.getString(R.string.nothing_scheduled_for_this_month)));
    }

    /** Contact details from the list: the contact's presence, scheduled presence and vCard, and the call row places a VoIP call to the preferred number. */
    @Test
    public void detailsShowPresenceAndFieldsAndCallThePreferredNumber() throws Exception {
        // The activation intent is taken without starting main, so the VoIP setting and
        // permissions below are in place before the activity is created.
        Intent toMain = activate(server, me);
        // The onboarding's VoIP choice: VoIP on, with the audio permissions granted.
        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().getAudioPermissions());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible().get();
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> find(root, "Bo Ek") != null));
        tap(clickable(find(root, "Bo Ek")));
        assertTrue("details show his presence", waitFor(() -> details(main) != null && details(main).getView() != null
                && find(details(main).getView(), "Back at one") != null && find(details(main).getView(), "Lunch") != null));
        assertTrue("and his scheduled presence", waitFor(() -> find(details(main).getView(), "Dentist") != null));
        assertTrue("and his vCard's e-mail address", waitFor(() -> find(details(main).getView(), bo.address()) != null));
        // The call is placed only after the engine is logged in; tapping earlier could leave no
        // call to count.
        assertTrue("engine signed in", waitFor(engine::isLoggedIn));
        View call = find(details(main).getView(), main.getString(R.string.detail_call_title));
        // The call row's title and its action button share a parent, which is how the button is
        // reached from the title text.
        tap(((View) call.getParent()).findViewById(R.id.second_action_button));
        assertTrue("VoIP call placed", waitFor(() -> engine.getCallService().getCalls().size() == 1));
        // The call goes to bo.office, the number the details treat as preferred.
        assertEquals("his office number", bo.office, engine.getCallService().getCalls().get(0).getRemotePartyId());
    }

    /**
     * Search: a name typed in the action bar's search field lists the matching directory user from the server;
     * closing the search, and coming back from a contact's details, list the contacts again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchListsTheMatchingDirectoryUser() throws Exception {
        // Cia is in the store but not on my list, so only the directory search can show her; she
        // stays in the store for later tests.
        server.store().addUser("evrizo.test", "cia", "Cia", "Dahl", "+46700000003");
        MainFragmentActivity main = activatedMain(server, me);
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> find(root, "Bo Ek") != null));
        assertNull("Cia is not in the list", find(root, "Cia Dahl"));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue("search shows on the bar", AppJobs.contrastOn(toolbar.getMenu().findItem(R.id.menu_search).getIcon(), toolbar) >= 3);
        tapMenuItem(toolbar, R.id.menu_search);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("Cia", false);
        // Both parts are needed: Cia showing and Bo gone proves the list was replaced by the
        // search results and not merely added to.
        assertTrue("Cia is found", waitFor(() -> find(root, "Cia Dahl") != null && find(root, "Bo Ek") == null));

        // Collapsing through the toolbar's own button ends the search the way a user would.
        tap(collapseButton(toolbar));
        assertTrue("closing the search lists Bo again", waitFor(() -> find(root, "Bo Ek") != null && find(root, "Cia Dahl") == null));
        tap(clickable(find(root, "Bo Ek")));
        assertTrue("details open", waitFor(() -> details(main) != null && details(main).isResumed()));
        // Back pops the details, and the poll then expects the fragment gone and the list shown
        // again.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("back in the list, Bo is listed", waitFor(() -> details(main) == null && find(root, "Bo Ek") != null));
    }

    /** The details' menu: Block (after its confirmation) and VIP reach the server, and the details show the new status. */
    @Test
    public void blockAndVipFromTheDetailsMenuReachTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> find(root, "Bo Ek") != null));
        tap(clickable(find(root, "Bo Ek")));
        assertTrue("details show him", waitFor(() -> details(main) != null && details(main).getView() != null
                && find(details(main).getView(), "Back at one") != null));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        tapMenuItem(toolbar, R.id.menu_block_contact);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("asked to confirm", find(confirm.getWindow().getDecorView(), main.getString(R.string.block_contact_confirmation_message)));
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // The server records the status in my contactStatus map, keyed by bo's address.
        assertTrue("blocked on the server", waitFor(() -> "BLOCKED".equals(me.contactStatus.get(bo.address()))));

        tapMenuItem(toolbar, R.id.menu_vip_contact);
        assertTrue("VIP on the server", waitFor(() -> "VIP".equals(me.contactStatus.get(bo.address()))));
        // The menu icon proves the change reached the screen: it must be created from the heart
        // drawable.
        assertTrue("the details show VIP", waitFor(() -> shadowOf(toolbar.getMenu().findItem(R.id.actionbar_menu).getIcon())
                .getCreatedFromResId() == R.drawable.ic_navbar_heart));
        // Clears bo's status because the other tests share me and bo and JUnit does not fix their
        // order.
        me.contactStatus.remove(bo.address());
    }

    /** The toolbar's button that collapses an expanded action view. */
    static View collapseButton(Toolbar toolbar) {
        // The collapse button is an ImageButton child of the toolbar; it is recognized by its
        // content description matching the toolbar's collapse description.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && child.getContentDescription() != null
                    && child.getContentDescription().toString().equals(toolbar.getCollapseContentDescription().toString())) {
                return child;
            }
        }
        // Ends the test with a failure when no search is expanded, since the button then does not
        // exist.
        throw new AssertionError("no collapse button");
    }

    /**
     * Returns the first ContactDetailsFragment among the activity's fragments, or null when none
     * is attached, so polls can wait for the details to open or close.
     */
    static Fragment details(MainFragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactDetailsFragment) {
                return f;
            }
        }
        return null;
    }
}
