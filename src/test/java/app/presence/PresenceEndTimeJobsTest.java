package app.presence;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The end time picked (date and time) in the panel's end-time dialog becomes the activity's end on the server. */
    @Test
    public void theEndTimePickedForTheActivityReachesTheServer() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        PresenceFragment panel = PresenceJobsTest.openPanel(main, "Lunch");
        Thread.sleep(1000); // the end-time button ignores taps in the panel's first second (wall clock)
        panel.getView().findViewById(R.id.activity_expire_button).performClick();
        assertTrue("end-time dialog shown", waitFor(() -> endTimeDialog(main) != null && endTimeDialog(main).getView() != null));
        Fragment dialog = endTimeDialog(main);

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        dialog.getView().findViewById(R.id.end_date_spinner).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Date shown = java.sql.Date.valueOf(tomorrow);
        assertEquals("the dialog shows the picked date", DateFormat.format("EEE", shown) + ", " + DateFormat.getMediumDateFormat(main).format(shown),
                ((TextView) dialog.getView().findViewById(R.id.end_date_spinner)).getText().toString());
        dialog.getView().findViewById(R.id.end_time_spinner).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) dialog.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.rp_picker_done_item, 0);

        Instant end = tomorrow.atTime(10, 30).atZone(ZoneId.systemDefault()).toInstant();
        assertTrue("the server stores the end time", waitFor(() ->
                !"never".equals(me.presence.getAsJsonObject("activity").get("expiration").getAsString())));
        assertEquals(end, Instant.parse(me.presence.getAsJsonObject("activity").get("expiration").getAsString()));
        assertEquals("lunch", me.presence.getAsJsonObject("activity").get("id").getAsString());
    }

    static Fragment endTimeDialog(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("endtimefragment");
    }
}
