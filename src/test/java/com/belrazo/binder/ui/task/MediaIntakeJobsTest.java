package com.belrazo.binder.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.isdk.core.MxStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Media intake in a conversation: a photo the gallery hands back goes through ImageProcessor (a
 * JPEG and its thumbnail in the temp folder) and is uploaded to the conversation as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaIntakeJobsTest {

    @Test
    public void aPickedPhotoBecomesAJpegFileOfTheConversation() throws IOException {
        ChatJobs chat = ChatJobs.openConversation();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        chat.shell.onActivityResult(PageSourceHelper.REQUEST_PICK_PHOTOS, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));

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
    }
}
