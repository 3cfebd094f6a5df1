/*
 * Robolectric tests that take the app's photo picker from a started screen to an uploaded file.
 * aPictureInTheMediaStore writes one PNG and registers Pictures as the media store's provider. A
 * meet screen or a conversation is then made to start the picker for a result.
 * pickTheListedPicture builds that picker from the started intent, taps the one listed picture and
 * OK, and feeds the picker's result back to the starting screen. Each test then polls MxStore
 * until a "file" item exists under the meet or conversation. Pictures.path is static state shared
 * between the setup and the provider's queries, so the setup must run before the picker lists
 * pictures.
 */
package com.belrazo.binder.ui.imagepicker;

import static com.evrizo.mobile.android.AppJobs.clickable;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** In a meet, Share Pages › Photos opens the photo picker; the picture picked there is shared in the meet. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerJobsTest {

    @Test
    public void aPhotoPickedInThePickerIsShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        aPictureInTheMediaStore(app);
        LiveMeetActivity screen = MeetScreen.started().get();
        // The meet's object id is read before sharing so that the final check can look up files
        // stored under this meet.
        String meet = LiveMeetManager.getInst().getBinderObject().getObjectId();

        tap(screen.findViewById(R.id.btn_sharing));
        // The latest dialog is the share menu that the sharing button's tap just opened; its Share
        // Pages item is picked from the list view.
        tap(find(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.getString(R.string.Share_Pages)));
        assertTrue("entries offered", waitFor(() -> find(screen.findViewById(R.id.layout_chat_buttons), RecyclerView.class) != null));
        RecyclerView entries = find(screen.findViewById(R.id.layout_chat_buttons), RecyclerView.class);
        // Scrolled to the last entry because only rows the RecyclerView has bound can be found,
        // and Photos is polled for afterwards rather than assumed present.
        entries.scrollToPosition(entries.getAdapter().getItemCount() - 1);
        assertTrue("photos offered", waitFor(() -> find(screen.findViewById(R.id.layout_chat_buttons), app.getString(R.string.Photos)) != null));
        tap(clickable(find(screen.findViewById(R.id.layout_chat_buttons), app.getString(R.string.Photos))));
        pickTheListedPicture(screen);
        // The upload finishes asynchronously, so the check polls until the meet holds at least one
        // item of type "file".
        assertTrue("photo shared as a file of the meet", waitFor(() -> !MxStore.getInstance().itemIds(meet, "file").isEmpty()));
    }

    @Test
    public void thePickerStillPicksAfterThePhoneTurns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        aPictureInTheMediaStore(app);
        ChatJobs chat = ChatJobs.openConversation();
        chat.tapAddEntry(app.getString(R.string.Photos));
        // With turn set to true, the picker is recreated once the picture is listed, before the
        // picture is tapped.
        pickTheListedPicture(chat.host, true);
        assertTrue("photo uploaded as a file", waitFor(() -> !MxStore.getInstance().itemIds(chat.binderId, "file").isEmpty()));
    }

    /** A 64x48 picture "beach" that the media store lists, readable by the app. */
    public static void aPictureInTheMediaStore(Application app) throws IOException {
        // The media read permissions are granted on the shadow application so the app's permission
        // checks for images, video and audio pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        File png = new File(app.getCacheDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 64x48 bitmap filled with blue, written losslessly as PNG; PNG ignores the quality
            // value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the provider is built; because the field is static, the most recent call
        // decides the path every later query returns.
        Pictures.path = png.getAbsolutePath();
        // Registered under MediaStore.AUTHORITY, so the resolver's queries for media-store URIs
        // reach Pictures instead of the platform's store.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
    }

    /** In the app's photo picker the screen started for its result: the one listed picture tapped, OK, the result back in the screen. */
    public static void pickTheListedPicture(Activity screen) throws InterruptedException {
        pickTheListedPicture(screen, false);
    }

    /** As pickTheListedPicture(screen); with turn, the phone turns once the picture is listed. */
    public static void pickTheListedPicture(Activity screen, boolean turn) throws InterruptedException {
        // This takes the screen's next activity started for a result; the intent is kept so its
        // request can be answered later.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MultiImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // setup() runs the lifecycle to resumed, and visible() attaches the window so the grid
        // lays out its children.
        ActivityController<MultiImagePickerActivity> shown = Robolectric.buildActivity(MultiImagePickerActivity.class, pick.intent).setup().visible();
        if (turn) {
            GridView before = shown.get().findViewById(R.id.gridView);
            assertTrue("picture listed", waitFor(() -> before.getChildCount() == 1));
            // The recreation simulates the phone turning. The grid polled above belongs to the old
            // instance, so the picker and grid are fetched again below.
            shown.recreate();
        }
        MultiImagePickerActivity picker = shown.get();
        GridView grid = picker.findViewById(R.id.gridView);
        assertTrue("picture listed", waitFor(() -> grid.getChildCount() == 1));
        tap(grid.getChildAt(0));
        TextView size = picker.findViewById(R.id.chk_original_size);
        // The original-size label ending in "M ]" is the sign, polled for, that the tapped picture
        // is selected.
        assertTrue("picked", waitFor(() -> size.getText().toString().endsWith("M ]")));
        tap(picker.findViewById(R.id.buttonOk));
        assertTrue(picker.isFinishing());
        // The result is handed back as the system would, matched to the original request intent,
        // with the code and data the picker set when OK finished it.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The device's pictures as the media store lists them: the one picture at path, in a database's cursor as the store's is. */
    public static class Pictures extends ContentProvider {
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null path gives an in-memory database, so every query builds a fresh table holding
            // the single row: id 1 with path as its DATA.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY, " + MediaStore.Images.Media.DATA + " TEXT)");
            db.execSQL("INSERT INTO images VALUES (1, ?)", new Object[] {path});
            // The caller's projection, selection and arguments are applied. The sort order is
            // ignored, which makes no difference with a single row.
            return db.query("images", projection, selection, args, null, null, null);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image, matching the one picture served.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no URI, and delete and update report 0 rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
