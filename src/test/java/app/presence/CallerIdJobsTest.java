package app.presence;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;



import app.diversion.ui.CallerIdPickerFragment;
import app.diversion.ui.PresenceFragment;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;
import stubserver.StubServer;

/** Caller ID from the presence panel's caller ID row. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdJobsTest {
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

    /** Caller ID: the mobile number picked from the panel's caller ID row becomes the user's caller ID on the server. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCallerIdPickedInThePanelReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main);
        assertTrue("the caller ID row is on", waitFor(() -> panel.getView().findViewById(R.id.callerid_view).isEnabled()));
        AppJobs.tap(panel.getView().findViewById(R.id.callerid_view));
        assertTrue("the picker lists the mobile number", waitFor(() -> picker(main) != null && picker(main).getView() != null
                && find(picker(main).getView(), me.mobile) != null));
        // The close on the picker's bar closes it (the panel shows again); the caller ID row opens it anew.
        AppJobs.tapBarClose(picker(main).getView().findViewById(R.id.toolbar));
        assertTrue("the picker closed", waitFor(() -> picker(main) == null && panel.getView().isShown()));
        Thread.sleep(1000); // the row ignores taps within a second of the last (wall clock)
        AppJobs.tap(panel.getView().findViewById(R.id.callerid_view));
        assertTrue("the picker shows again", waitFor(() -> picker(main) != null && picker(main).getView() != null
                && find(picker(main).getView(), me.mobile) != null));
        AppJobs.tap(AppJobs.clickable(find(picker(main).getView(), me.mobile)));
        AppJobs.tapMenuItem(picker(main).getView().findViewById(R.id.toolbar), R.id.rp_picker_done_item);
        assertTrue("the server stores it", waitFor(() -> "OFFICE_MOBILE/0".equals(me.callerId)));
    }

    static CallerIdPickerFragment picker(MainFragmentActivity main) {
        return (CallerIdPickerFragment) main.getSupportFragmentManager().findFragmentByTag("outboundCallerIdFragment");
    }
}
