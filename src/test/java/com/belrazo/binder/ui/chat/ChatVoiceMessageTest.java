package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * A voice message from the chat input: a double tap on the voice button starts a recording that
 * runs on its own, a second double tap stops it, and the recording is sent as a voice message
 * that the timeline shows as an audio row (Rooms › Team).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceMessageTest {

    @Test
    public void recordsAndSendsAVoiceMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatJobs chat = ChatJobs.openConversation();
        // The recording's voice button blinks until it stops: frames run as the waits move the clock.
        ShadowChoreographer.setPaused(true);
        View voice = chat.host.findViewById(R.id.iv_voice);

        doubleTap(voice);
        String path = AudioRecorder.getInstance().getRecordAbsPath();
        assertNotNull("recording", path);
        // Robolectric's MediaRecorder writes nothing: the test writes the recording and tells the
        // media reader its length (2.5 s).
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2048]);
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the recording runs a second
        doubleTap(voice);

        assertTrue("voice message sent", AppJobs.waitFor(() -> chat.lastFeed(102) != null));
        // The recording locked the screen's rotation; once it stops, the screen turns freely again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, chat.host.getRequestedOrientation());
        String feed = chat.lastFeed(102);
        String comment = String.valueOf(MxStore.getInstance().value(chat.binderId, feed, "comment_id"));
        assertEquals(2500L, ((Number) MxStore.getInstance().value(chat.binderId, comment, "media_duration")).longValue());
        View row = chat.waitForFeedRow(feed);
        assertNotNull("audio row", row.findViewById(R.id.iv_play_btn));
        assertNotNull("its length in the own row: " + ChatJobs.texts(row), ChatJobs.find(row, "0:03"));
    }

    /** Two taps 150 ms apart, as the voice button's gesture detector takes a double tap. */
    private static void doubleTap(View v) {
        AppJobs.tap(v);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AppJobs.tap(v);
    }
}
