package app.diversion;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import app.diversion.ui.AddEditCallDiversionFragment;
import app.diversion.ui.CallDiversionsFragment;
import app.diversion.ui.DiversionFragment;
import app.diversion.ui.DiversionPickerFragment;
import app.diversion.ui.PresenceFragment;
import app.presence.PresenceJobsTest;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** Diversions from the presence panel's diversion row: activity diversions and call-diversion rules. */
@RunWith(RobolectricTestRunner.class)
public class DiversionJobsTest {
    static StubServer server;
    static Store.User me;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000001");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** An activity diversion added in the dialog's picker is stored on the server. */
    @Test
    public void anActivityDiversionAddedInThePickerReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main);
        panel.getView().findViewById(R.id.diversion_view).performClick();
        assertTrue("the activity diversions show", waitFor(() -> find(main.getSupportFragmentManager(), DiversionFragment.class) != null
                && find(main.getSupportFragmentManager(), DiversionFragment.class).isResumed()));
        View list = find(main.getSupportFragmentManager(), DiversionFragment.class).getView();
        assertTrue("adding is open", waitFor(() -> list.findViewById(R.id.add_button).isEnabled()));
        list.findViewById(R.id.add_button).performClick();
        assertTrue("the picker shows", waitFor(() -> find(main.getSupportFragmentManager(), DiversionPickerFragment.class) != null));
        View picker = find(main.getSupportFragmentManager(), DiversionPickerFragment.class).getView();
        UserActivity activity = (UserActivity) ((Spinner) picker.findViewById(R.id.activity_spinner)).getSelectedItem();
        ((EditText) picker.findViewById(R.id.number_edit)).setText("+46700000055");
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.rp_picker_done_item, 0);
        assertTrue("the server stores it", waitFor(() -> "+46700000055".equals(me.activityDiversion.get(activity.getId()))));
    }

    /** A call-diversion rule added in the dialog's second tab is stored on the server for the line. */
    @Test
    public void aCallDiversionRuleAddedInTheDialogReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main);
        panel.getView().findViewById(R.id.diversion_view).performClick();
        assertTrue("the dialog shows", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("diversionfragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("diversionfragment").getView() != null));
        TabLayout tabs = main.getSupportFragmentManager().findFragmentByTag("diversionfragment").getView().findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertTrue("the call diversions show", waitFor(() -> find(main.getSupportFragmentManager(), CallDiversionsFragment.class) != null
                && find(main.getSupportFragmentManager(), CallDiversionsFragment.class).isResumed()));
        View list = find(main.getSupportFragmentManager(), CallDiversionsFragment.class).getView();
        assertTrue("adding is open", waitFor(() -> list.findViewById(R.id.add).isEnabled()));
        list.findViewById(R.id.add).performClick();
        assertTrue("the editor shows", waitFor(() -> find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class) != null
                && find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class).getView() != null));
        View editor = find(main.getSupportFragmentManager(), AddEditCallDiversionFragment.class).getView();
        ((EditText) editor.findViewById(R.id.primary_diversion_number)).setText("+46700000066");
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.rp_picker_done_item, 0);
        assertTrue("the server stores it", waitFor(() -> me.diversionRules.containsKey("PRIMARY")
                && me.diversionRules.get("PRIMARY").containsValue("+46700000066")));
    }

    /** The fragment of the type anywhere under the manager, or null. */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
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
