package com.belrazo.binder.ui.task;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.imagepicker.PhotoPickerJobsTest;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Media intake in a conversation: the add button's Photos opens the photo picker; the picture picked
 * there goes through ImageProcessor (a JPEG and its thumbnail in the temp folder) and is uploaded to
 * the conversation as a file, whose row shows in the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaIntakeJobsTest {

    @Test
    public void aPickedPhotoBecomesAJpegFileOfTheConversation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        File png = new File(app.getCacheDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoPickerJobsTest.Pictures.path = png.getAbsolutePath();
        Robolectric.buildContentProvider(PhotoPickerJobsTest.Pictures.class).create(MediaStore.AUTHORITY);
        ChatJobs chat = ChatJobs.openConversation();
        chat.tapAddEntry(app.getString(R.string.Photos));
        ShadowActivity.IntentForResult pick = shadowOf(chat.host).getNextStartedActivityForResult();
        assertEquals(MultiImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        MultiImagePickerActivity picker = Robolectric.buildActivity(MultiImagePickerActivity.class, pick.intent).setup().visible().get();
        GridView grid = picker.findViewById(R.id.gridView);
        assertTrue("picture listed", waitFor(() -> grid.getChildCount() == 1));
        tap(grid.getChildAt(0));
        TextView size = picker.findViewById(R.id.chk_original_size);
        assertTrue("picked", waitFor(() -> size.getText().toString().endsWith("M ]")));
        tap(picker.findViewById(R.id.buttonOk));
        assertTrue(picker.isFinishing());
        shadowOf(chat.host).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertTrue("photo uploaded as a file", ChatJobs.waitFor(() -> !MxStore.getInstance()
                .itemIds(chat.binderId, "file").isEmpty()));
        String file = MxStore.getInstance().itemIds(chat.binderId, "file").get(0);
        assertEquals("beach", MxStore.getInstance().value(chat.binderId, file, "name"));
        String page = MxStore.getInstance().findItems(chat.binderId, "page", "parent_id", file).get(0);
        Map<String, Object> props = MxStore.getInstance().props(chat.binderId, page);
        assertEquals(64L, ((Number) props.get("width")).longValue());
        assertEquals(48L, ((Number) props.get("height")).longValue());
        byte[] jpeg = Files.readAllBytes(new File((String) props.get("background_path")).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue("thumbnail", new File((String) props.get("thumbnail_path")).exists());
        chat.waitForFeedRow(chat.lastFeed(200));
    }
}
