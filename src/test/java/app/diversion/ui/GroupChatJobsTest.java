/*
 * Drives the conversations list against a stub server that is started once for the class with one
 * user. The signed-in main screen must first report itself linked. Then the Conversations page is
 * opened, the toolbar's create item is tapped, a title is typed into the invite dialog and its
 * done item is tapped. The test passes once a fragment tagged chat is resumed. Each step polls
 * with waitFor before the next, because the screens change asynchronously.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.chat.settings.BelrazoHelper;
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

/** Conversations: the action bar's create-group-chat item opens the invite dialog, whose done starts the group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        // One server and its user are made once and shared by every test in the class, so
        // stopServer must run only after all of them.
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000008");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theCreateGroupChatItemStartsAGroupChat() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));
        AppJobs.open(main, "Conversations");
        // The wait also requires the sliding menu to be closed, not just the list to be the shown
        // fragment, before the toolbar item is tapped.
        assertTrue("conversations shown", waitFor(() -> AppJobs.shown(main) instanceof ChatListFragment
                && !main.getSlidingMenu().isMenuShowing()));
        AppJobs.tapMenuItem(main.findViewById(R.id.toolbar), R.id.menu_create_binder);
        assertTrue("the invite dialog shows", waitFor(() -> invite(main) != null && invite(main).isResumed()));
        ((EditText) invite(main).getView().findViewById(R.id.editText)).setText("Team lunch");
        AppJobs.tapMenuItem(AppJobs.find(invite(main).getView(), Toolbar.class), R.id.rp_picker_done_item);
        assertTrue("the group chat opens", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat") != null
                && main.getSupportFragmentManager().findFragmentByTag("chat").isResumed()));
    }

    /**
     * The dialog is looked up by its tag on every call rather than kept, so this returns null
     * until the dialog has been added.
     */
    static Fragment invite(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("add_collab");
    }
}
