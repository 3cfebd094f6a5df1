package app.presence;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.tapBarClose;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.call.ui.UiUtils;
import app.diversion.ui.PresenceFragment;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** The end time of the current activity, picked in the presence panel's end-time dialog, reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PresenceEndTimeJobsTest {
    static StubServer server;
    static Store.User me;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = PresenceJobsTest.addUserAtLunch(server);
        me.activityDiversion.put("lunch", "+46700000066");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The end time picked (date and time) in the panel's end-time dialog becomes the activity's end on the server, with the
     * activity's own diversion; the panel's top row (name, diversion, caller id) reads light on the dark panel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEndTimePickedForTheActivityReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main, "Lunch");
        for (int id : new int[] {R.id.detail_header_name, R.id.primary_diversion_text, R.id.caller_id_text}) {
            TextView text = panel.getView().findViewById(id);
            assertFalse(text.getText() + " reads on the panel", UiUtils.isDarkColor(text.getCurrentTextColor()));
        }
        Thread.sleep(1000); // the end-time button ignores taps in the panel's first second (wall clock)
        tap(panel.getView().findViewById(R.id.activity_expire_button));
        assertTrue("end-time dialog shown", waitFor(() -> endTimeDialog(main) != null && endTimeDialog(main).getView() != null));
        // The close on the dialog's bar closes it (the panel shows again); the end-time button opens it anew.
        tapBarClose(endTimeDialog(main).getView().findViewById(R.id.toolbar));
        assertTrue("end-time dialog closed", waitFor(() -> endTimeDialog(main) == null && panel.getView().isShown()));
        Thread.sleep(1000); // the end-time button ignores a tap within a second of the last one it took (wall clock)
        tap(panel.getView().findViewById(R.id.activity_expire_button));
        assertTrue("end-time dialog shown again", waitFor(() -> endTimeDialog(main) != null && endTimeDialog(main).getView() != null));
        Fragment dialog = endTimeDialog(main);

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        tap(dialog.getView().findViewById(R.id.end_date_spinner));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        Date shown = java.sql.Date.valueOf(tomorrow);
        assertEquals("the dialog shows the picked date", DateFormat.format("EEE", shown) + ", " + DateFormat.getMediumDateFormat(main).format(shown),
                ((TextView) dialog.getView().findViewById(R.id.end_date_spinner)).getText().toString());
        tap(dialog.getView().findViewById(R.id.end_time_spinner));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the diversion drop-down offers the activity's own", find(dialog.getView(), "Activity's own diversion") != null);
        tap(dialog.getView().findViewById(R.id.rp_picker_done_item));

        Instant end = tomorrow.atTime(10, 30).atZone(ZoneId.systemDefault()).toInstant();
        assertTrue("the server stores the end time", waitFor(() ->
                !"never".equals(me.presence.getAsJsonObject("activity").get("expiration").getAsString())));
        assertEquals(end, Instant.parse(me.presence.getAsJsonObject("activity").get("expiration").getAsString()));
        assertEquals("lunch", me.presence.getAsJsonObject("activity").get("id").getAsString());
        assertEquals("the activity's diversion", "+46700000066", me.diversionNumber);
    }

    static Fragment endTimeDialog(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("endtimefragment");
    }
}
