package com.belrazo.binder.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.imagepicker.PhotoPickerJobsTest;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        PhotoPickerJobsTest.aPictureInTheMediaStore(app);
        ChatJobs chat = ChatJobs.openConversation();
        chat.tapAddEntry(app.getString(R.string.Photos));
        PhotoPickerJobsTest.pickTheListedPicture(chat.host);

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
