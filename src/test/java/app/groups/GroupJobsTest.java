package app.groups;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.diversion.ui.AgentSelectDialog;
import app.diversion.ui.AgentsFragment;
import app.diversion.ui.GroupCallLogFragment;
import app.diversion.ui.GroupCallLogFragment2;
import app.diversion.ui.GroupsFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * ACD group jobs from the activated app: the Groups menu entry lists the user's groups, the user
 * logs in to a group, assigns a missed call of the group call log to an agent as its supervisor and
 * opens the caller's calls, opens the group's agents and logs one in, and logs out of the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    static StubServer server;
    static Store.User anna;
    static Store.User bo;
    static Store.Group sales;
    static JsonObject missed;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        bo = server.store().addUser("evrizo.test", "bo", "Bo", "Lind", "+46700000003");
        sales = server.store().addGroup("evrizo.test", "Sales", "+4681000", Arrays.asList(anna.address(), bo.address()),
                Collections.singletonList(anna.address()));
        missed = server.store().addGroupLogItem(sales, "MISSED", "+46700000099");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupsAgentsAndCallLog() throws Exception {
        AppJobs.drawFrames();
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        AppJobs.open(main, "Groups");
        assertTrue("group listed", waitFor(() -> shown(main) instanceof GroupsFragment
                && find(shown(main).getView(), "Sales") != null && !main.getSlidingMenu().isMenuShowing()));
        View groups = shown(main).getView();

        // The user logs in to the group as its agent.
        tap(groups.findViewById(R.id.login_layout));
        assertTrue("logged in", waitFor(() -> sales.loggedIn.contains(anna.address())));

        // The group call log: a supervisor assigns the missed call to Bo.
        tap(main, R.id.menu_group_log);
        assertTrue("call log shown", waitFor(() -> shown(main) instanceof GroupCallLogFragment2
                && find(shown(main).getView(), "+46700000099") != null));
        RecyclerView log = shown(main).getView().findViewById(R.id.rv_group_log_items);
        assertTrue("the tabs count the log", waitFor(() -> find(shown(main).getView().findViewById(R.id.missed_tab), "1") != null
                && find(shown(main).getView().findViewById(R.id.answered_tab), "0") != null));
        tap(log.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.receiver_layout));
        assertTrue("receiver menu shown", waitFor(() -> popupEntry(main, R.string.change_assignee) >= 0));
        tap(AppJobs.findInWindows(main.getString(R.string.change_assignee)));
        assertTrue("agent picker shown", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag") instanceof AgentSelectDialog));
        // The close on the picker's bar closes it (the log shows again); the receiver menu opens it anew.
        AppJobs.tapBarClose(main.getSupportFragmentManager().findFragmentByTag("tag").getView().findViewById(R.id.toolbar));
        assertTrue("agent picker closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag") == null && log.isShown()));
        tap(log.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.receiver_layout));
        assertTrue("receiver menu shown again", waitFor(() -> popupEntry(main, R.string.change_assignee) >= 0));
        tap(AppJobs.findInWindows(main.getString(R.string.change_assignee)));
        assertTrue("agent picker shown again", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag") instanceof AgentSelectDialog));
        AgentSelectDialog picker = (AgentSelectDialog) main.getSupportFragmentManager().findFragmentByTag("tag");
        tap(find(picker.getView(), "Bo Lind"));
        tap(picker.getView().findViewById(R.id.rp_picker_done_item));
        assertTrue("assigned to Bo", waitFor(() -> missed.getAsJsonObject("handledStatus").has("agent")
                && bo.address().equals(missed.getAsJsonObject("handledStatus").getAsJsonObject("agent").get("id").getAsString())));
        assertTrue("row shows Bo", waitFor(() -> find(log, "Bo Lind") != null));

        // A tap on the call opens the caller's calls.
        tap(log.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.caller_id_tv));
        assertTrue("caller's calls", waitFor(() -> shown(main) instanceof GroupCallLogFragment
                && find(shown(main).getView(), "+46700000099") != null));
        assertEquals(1, ((RecyclerView) shown(main).getView().findViewById(R.id.log_items_rv)).getAdapter().getItemCount());
        assertTrue("the caller's calls counted", waitFor(() -> find(shown(main).getView(), "(1)") != null));

        // The supervisor opens the group's agents and logs Bo in.
        main.getSupportFragmentManager().popBackStack();
        main.getSupportFragmentManager().popBackStack();
        assertTrue(waitFor(() -> shown(main) instanceof GroupsFragment && shown(main).isResumed()));
        tap(shown(main).getView().findViewById(R.id.groupEditButton));
        assertTrue("agents shown", waitFor(() -> shown(main) instanceof AgentsFragment && find(shown(main).getView(), "Bo Lind") != null
                && shown(main).getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        // An agent added to the group on the server meanwhile is pulled in.
        sales.agents.add(server.store().addUser("evrizo.test", "cy", "Cy", "Holm", "+46700000004").address());
        AppJobs.pullsIn(shown(main).getView().findViewById(R.id.agents_recyclerview), "Cy Holm");
        tap(find(shown(main).getView(), "Bo Lind"));
        assertTrue("Bo logged in", waitFor(() -> sales.loggedIn.contains(bo.address())));
        assertEquals(2, sales.loggedIn.size());

        // Back in the groups, the user logs out of the group.
        main.getSupportFragmentManager().popBackStack();
        assertTrue(waitFor(() -> shown(main) instanceof GroupsFragment && shown(main).isResumed()));
        tap(shown(main).getView().findViewById(R.id.login_layout));
        assertTrue("logged out", waitFor(() -> !sales.loggedIn.contains(anna.address())));

        // A group added on the server meanwhile is pulled in.
        server.store().addGroup("evrizo.test", "Support", "+4682000", Collections.singletonList(anna.address()), Collections.emptyList());
        AppJobs.pullsIn(shown(main).getView().findViewById(R.id.groups_recyclerview), "Support");
    }

    /**
     * A log in to a group that the server refuses (the user is no longer its agent) leaves the row
     * logged out, no longer updating, and the progress bar hidden.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRefusedLogInLeavesTheGroupLoggedOut() throws Exception {
        Store.Group stock = server.store().addGroup("evrizo.test", "Warehouse", "+4683000",
                Collections.singletonList(anna.address()), Collections.singletonList(anna.address()));
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        AppJobs.open(main, "Groups");
        assertTrue("group listed", waitFor(() -> shown(main) instanceof GroupsFragment
                && find(shown(main).getView(), "Warehouse") != null && !main.getSlidingMenu().isMenuShowing()));
        RecyclerView list = shown(main).getView().findViewById(R.id.groups_recyclerview);
        stock.agents.remove(anna.address());
        tap(row(list, "Warehouse").findViewById(R.id.login_layout));
        assertTrue("the row is logged out again", waitFor(() -> find(row(list, "Warehouse"), main.getString(R.string.logged_out)) != null
                && find(row(list, "Warehouse"), main.getString(R.string.distribution_groups_updaing)) == null
                && main.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE));
        assertTrue(!stock.loggedIn.contains(anna.address()));
    }

    /** A caller with more calls than one page: the caller's calls load the next page when the user scrolls to their end. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCallersCallsLoadTheirNextPageAtTheEnd() throws Exception {
        Store.User dan = server.store().addUser("evrizo.test", "dan", "Dan", "Ek", "+46700000005");
        Store.Group hotline = server.store().addGroup("evrizo.test", "Hotline", "+4684000",
                Collections.singletonList(dan.address()), Collections.singletonList(dan.address()));
        for (int i = 0; i < 31; i++) {
            server.store().addGroupLogItem(hotline, "MISSED", "+46700000098");
        }
        MainFragmentActivity main = AppJobs.activatedMain(server, dan);
        AppJobs.open(main, "Groups");
        assertTrue("group listed", waitFor(() -> shown(main) instanceof GroupsFragment
                && find(shown(main).getView(), "Hotline") != null && !main.getSlidingMenu().isMenuShowing()));
        tap(main, R.id.menu_group_log);
        assertTrue("call log shown", waitFor(() -> shown(main) instanceof GroupCallLogFragment2
                && find(shown(main).getView(), "+46700000098") != null));
        RecyclerView log = shown(main).getView().findViewById(R.id.rv_group_log_items);
        tap(log.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.caller_id_tv));
        assertTrue("caller's calls", waitFor(() -> shown(main) instanceof GroupCallLogFragment
                && find(shown(main).getView(), "(31)") != null));
        RecyclerView calls = shown(main).getView().findViewById(R.id.log_items_rv);
        assertEquals(30, calls.getAdapter().getItemCount());
        for (int i = 0; i < 40 && calls.getAdapter().getItemCount() == 30; i++) {
            AppJobs.drag(calls, calls.getHeight() * 0.9f, -calls.getHeight() * 0.8f);
        }
        assertTrue("the next page loaded", waitFor(() -> calls.getAdapter().getItemCount() == 31));
    }

    /** The list's row that shows the text. */
    static View row(RecyclerView list, String text) {
        View view = find(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The last window added, where a popup menu shows its entries. */
    static View popupWindow(MainFragmentActivity main) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /** The position of the shown popup menu's entry with this title, or -1. */
    static int popupEntry(MainFragmentActivity main, int title) {
        ListView list = find(popupWindow(main), ListView.class);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MenuItem
                    && main.getString(title).contentEquals(((MenuItem) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    static Fragment shown(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
