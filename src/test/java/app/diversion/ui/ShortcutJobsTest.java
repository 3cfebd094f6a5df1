package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.presence.PresenceJobsTest;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ShortcutTime;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;
import stubserver.StubServer;

/** Presence shortcuts: one made in the panel's shortcut editor is stored on the server, and its row sets its activity. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobsTest {
    static StubServer server;
    static Store.User me;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = PresenceJobsTest.addUserAtLunch(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The add row opens the editor; the shortcut saved with Done is stored (available, as its activity is), listed, and a tap on it sets its activity for its time. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortcutMadeInThePanelIsStoredAndItsRowSetsItsActivity() throws Exception {
        AppJobs.drawFrames();
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main, "Lunch");
        RecyclerView rows = panel.getView().findViewById(R.id.shortcuts_recyclerview);
        rows.scrollToPosition(2); // below the panel's presence row
        assertTrue("add row shown", waitFor(() -> rows.findViewById(R.id.add_new_shortcut_button) != null));
        Thread.sleep(1000); // the add row ignores taps in the panel's first second (wall clock)
        tap(rows.findViewById(R.id.add_new_shortcut_button));
        assertTrue("editor shown", waitFor(() -> editor(main) != null && editor(main).getView() != null));
        // The close on its bar shows there and closes it: the panel shows again. Then it is opened again.
        AppJobs.tapBarClose(editor(main).getView().findViewById(R.id.toolbar));
        assertTrue("closed", waitFor(() -> editor(main) == null && rows.isShown()));
        Thread.sleep(1000); // the add row ignores taps within a second of the last (wall clock)
        tap(rows.findViewById(R.id.add_new_shortcut_button));
        assertTrue("editor shown", waitFor(() -> editor(main) != null && editor(main).getView() != null));
        View editor = editor(main).getView();
        ((EditText) editor.findViewById(R.id.activity_name_value_textview)).setText("Available 1h");
        select(editor.findViewById(R.id.activity_spinner), item -> "available".equals(((UserActivity) item).getId()));
        select(editor.findViewById(R.id.time_spinner), item -> item == ShortcutTime.SHORTCUT_1_HRS);
        waitFor(() -> true); // the editor preselects the first icon in a posted task
        tap(editor.findViewById(R.id.rp_picker_done_item));

        assertTrue("the server stores it", waitFor(() -> me.shortcuts.values().stream()
                .anyMatch(s -> "Available 1h".equals(s.get("name").getAsString()))));
        JsonObject stored = me.shortcuts.values().iterator().next();
        assertEquals("available", stored.get("activityId").getAsString());
        assertTrue("stored as available", stored.get("available").getAsBoolean());
        assertEquals(60, stored.get("durationMinutes").getAsInt());

        assertTrue("the panel lists it", waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return find(rows, "Available 1h") != null;
        }));
        tap(find(rows, "Available 1h"));
        assertTrue("its activity set", waitFor(() -> "available".equals(me.presence.getAsJsonObject("activity").get("id").getAsString())));
        Instant end = Instant.parse(me.presence.getAsJsonObject("activity").get("expiration").getAsString());
        assertTrue("for an hour: " + end, end.isAfter(Instant.now().plus(Duration.ofMinutes(59)))
                && end.isBefore(Instant.now().plus(Duration.ofMinutes(66))));

        // The shortcut renamed on the server meanwhile is pulled in.
        stored.addProperty("name", "Available 2h");
        rows.scrollToPosition(0);
        AppJobs.pullsIn(rows, "Available 2h");
    }

    /** A saved shortcut opened for editing keeps its activity's dot: restoring its availability (Available, for Lunch) does not repaint it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedShortcutOpensWithItsActivitysDot() throws Exception {
        Store.User bea = server.store().addUser("evrizo.test", "bea", "Bea", "Holm", "+46700000006");
        bea.shortcuts.put("900", com.google.gson.JsonParser.parseString("{id: '900', name: 'Lunch anyway', activityId: 'lunch',"
                + " available: true, durationType: 'NO_END_TIME', order: 0, imageId: 'ic_shortcut_coffee'}").getAsJsonObject());
        MainFragmentActivity main = activatedMain(server, bea);
        PresenceFragment panel = PresenceJobsTest.openPanel(main);
        RecyclerView rows = panel.getView().findViewById(R.id.shortcuts_recyclerview);
        assertTrue("the panel lists it", waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return find(rows, "Lunch anyway") != null;
        }));
        AppJobs.longPress(find(rows, "Lunch anyway"));
        assertTrue("its menu shown", waitFor(() -> AppJobs.findInWindows(main.getString(R.string.edit_shortcut)) != null));
        tap(AppJobs.findInWindows(main.getString(R.string.edit_shortcut)));
        assertTrue("editor shown", waitFor(() -> editor(main) != null && editor(main).getView() != null
                && ((Spinner) editor(main).getView().findViewById(R.id.activity_spinner)).getSelectedView() != null));
        waitFor(() -> true); // the spinners report their restored selections in posted tasks
        View editor = editor(main).getView();
        assertEquals("restored as available", 0, ((Spinner) editor.findViewById(R.id.availability_spinner)).getSelectedItemPosition());
        View dot = ((Spinner) editor.findViewById(R.id.activity_spinner)).getSelectedView().findViewById(R.id.image1);
        assertTrue("Lunch keeps its red dot", AppJobs.drawnAlike(((android.widget.ImageView) dot).getDrawable(),
                androidx.core.content.ContextCompat.getDrawable(main, R.drawable.ic_presence_red)));
    }

    static Fragment editor(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("addeditfragment");
    }

    static void select(Spinner spinner, Predicate<Object> item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.test(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }
}
