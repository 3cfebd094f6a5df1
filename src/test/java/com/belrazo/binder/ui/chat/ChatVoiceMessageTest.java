package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * A voice message from the chat input: a double tap on the voice button starts a recording that
 * runs on its own, a second double tap stops it, and the recording is sent as a voice message
 * that the timeline shows as an audio row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceMessageTest {

    @Test
    public void recordsAndSendsAVoiceMessage() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatJobs chat = ChatJobs.openUnshown();
        View voice = chat.host.findViewById(R.id.iv_voice);
        long t = SystemClock.uptimeMillis();

        doubleTap(voice, t);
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
        doubleTap(voice, t + 1000);

        assertTrue("voice message sent", ChatJobs.waitFor(() -> chat.lastFeed(102) != null));
        String feed = chat.lastFeed(102);
        String comment = String.valueOf(MxStore.getInstance().value(chat.binderId, feed, "comment_id"));
        assertEquals(2500L, ((Number) MxStore.getInstance().value(chat.binderId, comment, "media_duration")).longValue());
        View row = chat.waitForFeedRow(feed);
        assertNotNull("audio row", row.findViewById(R.id.iv_play_btn));
    }

    /**
     * Two taps 100 ms apart at the button's middle, as the gesture detector of the voice button takes a
     * double tap, dispatched through its window's root view (the host is not shown: its window is laid
     * out at the screen's size first), so they reach whatever a finger would hit there.
     */
    private static void doubleTap(View v, long t) {
        View root = v.getRootView();
        DisplayMetrics screen = v.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        for (View up = v; up != root; up = (View) up.getParent()) {
            assertEquals("voice button shown", View.VISIBLE, up.getVisibility());
        }
        assertTrue("voice button with a size", v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(root, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t + 100, t + 150, MotionEvent.ACTION_UP, x, y);
        ChatJobs.waitFor(() -> true);
    }

    private static void touch(View root, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }
}
