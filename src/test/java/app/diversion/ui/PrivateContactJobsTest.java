/*
 * Checks that an unknown number can be added as a private contact, against a stub server with one
 * user. The number is submitted in the contacts search, and the number-details fragment must
 * resume. Its add item opens the add/edit form, whose bar close is tried once before the form is
 * reopened. The first and last names are typed into fields found by their hint, and done is
 * tapped. The server must then hold exactly one personal contact for the user, with those names
 * and the number, and the details screen must close.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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

import stubserver.Store;
import stubserver.StubServer;

/** A number searched for in the contacts screen that is no contact opens its details screen, and from there it is added as a private contact. */
@RunWith(RobolectricTestRunner.class)
public class PrivateContactJobsTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000006");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The searched number's details, its add item, the names typed in and done: the server keeps the private contact with the number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unknownNumberIsAddedAsPrivateContact() throws Exception {
        MainFragmentActivity main = activatedMain(server, anna);
        // A number typed into the contacts screen's search and submitted.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppJobs.tapMenuItem(toolbar, R.id.menu_search);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("+46701234567", true);
        assertTrue("number details shown", waitFor(() -> shown(main, ExternalNumberDetailsFragment.class) != null));

        // The main looper is drained again so the details screen's own add item is on the toolbar
        // before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        AppJobs.tapMenuItem(toolbar, com.belrazo.sdk.R.id.add);
        assertTrue("add dialog shown", waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment");
            return f instanceof AddLocalContactFragment && f.isResumed();
        }));
        // If the favourite text shows in no window, the add item led straight to the form rather
        // than through a sub-menu.
        assertNull("one path: no sub-menu over the form", AppJobs.findInWindows(main.getString(R.string.add_local_contact_favorite)));
        // The close on the form's bar closes it (the number's details show again); the add item opens it anew.
        AppJobs.tapBarClose(main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment").getView().findViewById(R.id.toolbar));
        assertTrue("add dialog closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment") == null
                && shown(main, ExternalNumberDetailsFragment.class) != null));
        AppJobs.tapMenuItem(toolbar, com.belrazo.sdk.R.id.add);
        assertTrue("add dialog shown again", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment") instanceof AddLocalContactFragment
                && main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment").isResumed()));
        View form = main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment").getView();
        byHint(form, main.getString(R.string.add_local_contact_first_name)).setText("Carl");
        byHint(form, main.getString(R.string.add_local_contact_last_name)).setText("Dahl");
        AppJobs.tapMenuItem(AppJobs.find(form, Toolbar.class), R.id.rp_picker_done_item);

        // Exactly one personal contact must be stored, so a duplicate save would make this wait
        // fail.
        assertTrue("server keeps the contact", waitFor(() -> anna.personalContacts.size() == 1));
        JsonObject contact = anna.personalContacts.values().iterator().next();
        assertEquals("Carl", contact.get("firstname").getAsString());
        assertEquals("Dahl", contact.get("lastname").getAsString());
        // The number must arrive as the first entry of phoneNumbers, exactly as it was searched.
        assertEquals("+46701234567", contact.getAsJsonArray("phoneNumbers").get(0).getAsJsonObject().get("phoneNumber").getAsString());
        assertTrue("number details closed", waitFor(() -> shown(main, ExternalNumberDetailsFragment.class) == null));
    }

    /**
     * Returns the first resumed fragment of the type, in the manager's own order. A fragment that
     * is added but not resumed does not count, and only this manager's direct fragments are
     * searched.
     */
    static Fragment shown(MainFragmentActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Searches depth first: the view itself is checked before its children, which are taken in
     * order, so the first field in layout order with that hint is returned. contentEquals compares
     * the hint's characters whatever CharSequence type holds them.
     */
    static EditText byHint(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = byHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
