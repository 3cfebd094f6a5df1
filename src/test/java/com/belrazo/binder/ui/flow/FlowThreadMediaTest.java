package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.chat.ChatItemMenuTest;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A message's thread shows its media as the timeline does: the picture of a rich-text message opens in the app's
 * preview (BBCodePreviewFragment), in the timeline and in the thread, a voice reply plays when its play
 * button is tapped, and holding the voice button records a voice reply, sent when let go (once, also when let go
 * just before a recording's limit). Native graphics, as FlowThreadTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowThreadMediaTest {

    @Test
    public void opensAPictureAndPlaysAVoiceReplyInAThread() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        File photo = new File(chat.host.getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Uri.fromFile(photo).toString();
        ChatJobs.request(chat.binderId, null, "CREATE_COMMENT", "rich_text", "Site photo [img]" + url + "[/img]");
        String feed = chat.lastFeed(102);
        View[] pic = new View[1];
        assertTrue("picture in the timeline", AppJobs.waitFor(() -> (pic[0] = picture(chat.waitForFeedRow(feed), url)) != null));
        ChatItemMenuTest.pick(chat, ChatJobs.find(chat.row("Site photo"), "Site photo"), 102); // Reply, pressed on its text
        Activity thread = FlowThreadTest.startedThread(chat, "Site photo");
        assertTrue("picture in the thread", AppJobs.waitFor(() -> (pic[0] = picture(thread.getWindow().getDecorView(), url)) != null
                && !thread.getWindow().getDecorView().isLayoutRequested()));
        AppJobs.tap(picture(thread.getWindow().getDecorView(), url)); // opens in the app's preview, as in the timeline
        assertPreview(thread, url);
        AppJobs.tap(picture(chat.waitForFeedRow(feed), url));
        assertPreview(chat.host, url);

        // A voice reply, as another device posts it, plays when its play button is tapped.
        File voice = new File(chat.host.getCacheDir(), "reply.m4a");
        Files.write(voice.toPath(), new byte[2048]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        String flow = ChatJobs.request(chat.binderId, null, "GET_FLOW_FROM_ITEMOBJECT", "item_id",
                String.valueOf(MxStore.getInstance().value(chat.binderId, feed, "comment_id"))).getDatas().stringValueWithKey("flow_id");
        ChatJobs.request(chat.binderId, flow, "CREATE_FLOW_COMMENT", "path", voice.getPath(), "duration", 2500L);
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        View[] play = new View[1];
        assertTrue("voice reply shown", AppJobs.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return (play[0] = voiceButton(list)) != null;
        }));
        assertNotNull("its length in its thread's row", ChatJobs.find((View) play[0].getParent(), "0:03"));
        assertNotNull("its length in the own reply row of the timeline", ChatJobs.find(chat.waitForFeedRow(chat.lastFeed(630)), "0:03"));
        AppJobs.tap(play[0]);
        assertTrue("playing", AppJobs.waitFor(() -> voiceButton(list) != null && ((DecoratedFeed) voiceButton(list).getTag())
                .getVoiceComment().getAudioState() == AudioFeedState.PLAYING));

        // Holding the voice button records a voice reply (2.1 s, as the media reader tells), sent when let go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"), MediaMetadataRetriever.METADATA_KEY_DURATION, "2100");
        View hold = thread.findViewById(R.id.iv_voice);
        int[] at = new int[2];
        hold.getLocationInWindow(at);
        float x = at[0] + hold.getWidth() / 2f;
        float y = at[1] + hold.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        hold.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100)); // held: it records
        Files.write(new File(AudioRecorder.getInstance().getRecordAbsPath()).toPath(), new byte[2048]); // Robolectric's recorder writes nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hold.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)); // let go: it is sent
        assertTrue("voice reply sent to the thread", AppJobs.waitFor(() ->
                !MxStore.getInstance().findItems(chat.binderId, "comment", "media_duration", 2100L).isEmpty()));
        assertEquals(flow, MxStore.getInstance().value(chat.binderId,
                MxStore.getInstance().findItems(chat.binderId, "comment", "media_duration", 2100L).get(0), "parent_id"));
    }

    @Test
    public void sendsAVoiceReplyLetGoJustBeforeItsLimitOnce() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Site report");
        ChatItemMenuTest.pick(chat, "Site report", 102); // Reply
        Activity thread = FlowThreadTest.startedThread(chat, "Site report");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DataSource.setFileDescriptorTransform((fd, offset) -> "long recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("long recording"), MediaMetadataRetriever.METADATA_KEY_DURATION, "59400");

        // Held for 59.4 s of the 59.8 s a recording may last, then let go: sent once.
        View hold = thread.findViewById(R.id.iv_voice);
        int[] at = new int[2];
        hold.getLocationInWindow(at);
        float x = at[0] + hold.getWidth() / 2f;
        float y = at[1] + hold.getHeight() / 2f;
        String before = AudioRecorder.getInstance().getRecordAbsPath();
        long t = SystemClock.uptimeMillis();
        hold.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        while (AudioRecorder.getInstance().getRecordAbsPath() == null || AudioRecorder.getInstance().getRecordAbsPath().equals(before)) {
            assertTrue("recording", SystemClock.uptimeMillis() - t < 5000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        long started = SystemClock.uptimeMillis();
        long startedWall = System.currentTimeMillis();
        Files.write(new File(AudioRecorder.getInstance().getRecordAbsPath()).toPath(), new byte[2048]); // Robolectric's recorder writes nothing
        for (long ms = 100; ms <= 59400; ms += 100) { // the recording's timer reads the wall clock: it keeps pace, 0.3 s behind
            Thread.sleep(Math.max(0, startedWall + ms - 300 - System.currentTimeMillis()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + ms - SystemClock.uptimeMillis()));
        }
        hold.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350)); // taken 0.3 s after the let-go
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("voice reply sent", AppJobs.waitFor(() ->
                !MxStore.getInstance().findItems(chat.binderId, "comment", "media_duration", 59400L).isEmpty()));
        assertEquals("sent once", 1, MxStore.getInstance().findItems(chat.binderId, "comment", "media_duration", 59400L).size());
    }

    /** The activity (or the app, for a view of its context) started the preview of the picture (other screens passed over). */
    private static void assertPreview(Activity from, String url) {
        Intent started;
        do {
            started = shadowOf(from).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(from.getApplication()).getNextStartedActivity();
            }
        } while (started != null && !BBCodePreviewFragment.class.getName().equals(started.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS)));
        assertNotNull("preview started", started);
        assertEquals(url, started.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS).getString("img_url"));
    }

    /** The shown, laid-out picture of the address in the view or below it. */
    private static View picture(View v, String url) {
        if (v instanceof ImageView && url.equals(v.getTag(R.id.glide_image_view_tag)) && v.isShown() && v.getHeight() > 0) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = picture(((ViewGroup) v).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown play button of a voice reply in the thread's list. */
    private static View voiceButton(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View b = list.getChildAt(i).findViewById(R.id.iv_play_btn);
            if (b != null && b.isShown() && b.getTag() instanceof DecoratedFeed) {
                return b;
            }
        }
        return null;
    }

}
