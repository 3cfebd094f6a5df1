/*
 * Signs Anna in against a stub server with the enhanced conference feature off and drives the meet
 * now dialog from the toolbar's overflow menu from start to finish. The dialog is looked up again
 * by its fragment tag after each step, and each check polls through waitFor rather than reading
 * state at once. The result is checked on both sides: the stub server's store must have recorded a
 * conference meet, and the engine's conference service must return a conference with the typed
 * name and Bob among its participants.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.engine.sdk.conference.Conference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The classic meet now (without the enhanced conferences): only a colleague who may collaborate is suggested as
 * the participant name is typed, and Done makes the conference with them and its web meet on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeetNowJobsTest.WorkerThreadFilter.class)
public class ClassicMeetNowJobsTest {
    /**
     * Shared by every test of the class: started once before them and stopped once after them.
     */
    static StubServer server;
    static Store.User anna;
    static Store.User bob;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        anna.disabledFeatures.add("FeatureConferenceEnhanced");
        bob = server.store().addUser("evrizo.test", "bob", "Bob", "Lind", "+46700000003");
        // Cilla has the same surname as Bob but collaboration disabled, so a search for "Lind"
        // must leave her out; the later count of exactly one suggestion depends on this.
        server.store().addUser("evrizo.test", "cilla", "Cilla", "Lind", "+46700000004").disabledFeatures.add("FeatureCollaboration");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meetNowMakesTheConferenceWithACollaboratingColleague() throws Exception {
        // Anna must be the signed-in user, because her disabled feature is the one that selects
        // the classic meet now.
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        RoomJobsTest.openRooms(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.miteam_menu_meet_now));
        assertTrue(waitFor(() -> MeetNowJobsTest.dialog(fragments, "meet_now") instanceof MeetNowDialogFragment));
        // The close on its bar shows there and closes it: the rooms show again. Then it is opened again.
        AppJobs.tapBarClose(find(MeetNowJobsTest.dialog(fragments, "meet_now").getView(), Toolbar.class));
        // Both must hold: the dialog fragment is gone from the manager and the fragment shown
        // underneath is visible again.
        assertTrue("closed", waitFor(() -> MeetNowJobsTest.dialog(fragments, "meet_now") == null && AppJobs.shown(main).isVisible()));
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.miteam_menu_meet_now));
        assertTrue(waitFor(() -> MeetNowJobsTest.dialog(fragments, "meet_now") instanceof MeetNowDialogFragment));
        // The view is read from the reopened dialog, not the first one, which was closed.
        View meetNow = MeetNowJobsTest.dialog(fragments, "meet_now").getView();
        ((EditText) meetNow.findViewById(R.id.editText)).setText("Stand-up");

        // Of the two Linds only Bob may collaborate: he alone is suggested, and picking him adds him.
        DelayAutoCompleteTextView participants = meetNow.findViewById(R.id.participants_edit_text);
        // Focus comes first so the appended text is taken as typing into the field.
        participants.requestFocus();
        participants.append("Lind");
        // The adapter fills some time after the text changes, so its count is polled instead of
        // read right away.
        assertTrue("Bob suggested", waitFor(() -> participants.getAdapter().getCount() > 0));
        // The drop-down the suggestions open on a device (Robolectric's dialog window never has the input focus it waits for).
        participants.showDropDown();
        // Exactly one: Cilla is filtered out, and Anna's surname does not match "Lind".
        assertEquals(1, participants.getAdapter().getCount());
        assertEquals(bob.address(), ((Participant) participants.getAdapter().getItem(0)).getId());
        // AutoCompleteTextView keeps its drop-down in the private field mPopup, so reflection is
        // the way to reach the list view whose rows can be tapped.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(participants, "mPopup")).getListView();
        assertTrue("drop-down shown", waitFor(() -> list.getChildCount() > 0));
        // The first and only row is Bob, as the previous asserts established.
        AppJobs.tap(list.getChildAt(0));
        // Picking adds him to the field's participant list, which goes from zero to one.
        assertTrue("Bob picked", waitFor(() -> participants.getParticipants().size() == 1));

        AppJobs.tap(find(meetNow, Toolbar.class).findViewById(R.id.rp_picker_done_item));
        // Polled because the server records the meet only after Done has been handled.
        assertTrue("the conference's web meet made on the server", waitFor(() -> !server.store().conferenceMeets.isEmpty()));
        // getConferences(null) returns a future; get() blocks until it completes, and the first
        // result is taken, which is the only conference this class creates.
        Conference conference = EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService()
                .getConferences(null).get().getResult().get(0);
        assertEquals("Stand-up", conference.getName());
        assertTrue("Bob invited", conference.getParticipants().stream().anyMatch(p -> bob.address().equals(p.getId())));
        // The dialog closes only after the conference is made, so its absence is polled last.
        assertTrue("meet now closed", waitFor(() -> MeetNowJobsTest.dialog(fragments, "meet_now") == null));
    }
}
