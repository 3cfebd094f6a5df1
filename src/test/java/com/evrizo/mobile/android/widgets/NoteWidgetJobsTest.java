/*
 * A Robolectric test checks that a user with no note can set a first note through the home-screen
 * widget and that the note ends up in the stub server's store. The test activates the app for the
 * user and taps the widget's note row. It then builds the NoteDialog activity from the captured
 * intent and fills in and confirms its dialog. Finally it polls the user's presence until the
 * server holds the note.
 */
package com.evrizo.mobile.android.widgets;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ReceiversTest;
import com.google.gson.JsonNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** The home-screen widget's note row opens the note dialog; the note typed there reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteWidgetJobsTest {
    static StubServer server;
    static Store.User user;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        user = server.store().addUser("evrizo.test", "nils", "Nils", "Oja", "+46700000021");
        // The user has never set a note.
        user.presence.add("note", JsonNull.INSTANCE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A user without a note taps the widget's note row and sets the first note. */
    @Test
    public void theFirstNoteFromTheWidgetReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the side effect matters here, since the returned main activity is not used: the app
        // is activated against this server as this user before the widget is shown.
        AppJobs.activatedMain(server, user);
        Activity home = ReceiversTest.homeScreenWithTheWidget(app);

        AppJobs.tap(home, R.id.noteRow);
        // Robolectric only records the started intent and does not launch it, so the test builds
        // the activity itself from this intent.
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteDialog.class.getName(), note.getComponent().getClassName());
        // visible() attaches the window, so the dialog NoteDialog shows can be found right after.
        Robolectric.buildActivity(NoteDialog.class, note).setup().visible();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("no note yet", "", ((EditText) dialog.findViewById(R.id.NoteEditText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.NoteEditText)).setText("Back at one");
        AppJobs.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The isJsonNull check comes first because getAsString on JsonNull throws, which would end
        // the poll with an exception.
        assertTrue("the server stores it", waitFor(() -> !user.presence.get("note").isJsonNull()
                && "Back at one".equals(user.presence.get("note").getAsString())));
    }
}
