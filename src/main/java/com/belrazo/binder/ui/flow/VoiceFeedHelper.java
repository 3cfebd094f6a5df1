package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.io.IOException;

/**
 * Plays the voice messages of a list, one at a time. Playing another one stops the current one;
 * the listener hears when a message starts or stops (its AudioFeedState changes) and when one
 * plays to the end, so the list can go on with the next.
 */
public class VoiceFeedHelper {
    private static final String TAG = "VoiceFeedHelper";

    public interface OnVoiceCommentListener {
        void onPlayStateChanged(DecoratedFeed feed);

        void onPlayCompleted(DecoratedFeed feed);
    }

    private final OnVoiceCommentListener listener;
    private MediaPlayer player;
    private DecoratedFeed current;

    public VoiceFeedHelper(OnVoiceCommentListener listener) {
        this.listener = listener;
    }

    /** Plays the feed's voice message; playing the one already playing stops it. */
    public void play(final DecoratedFeed feed) {
        if (feed == null || feed.getVoiceComment() == null) {
            return;
        }
        boolean same = isCurFeedPlaying(feed);
        stop();
        if (same) {
            return;
        }
        String source = mediaPath(feed.getVoiceComment().getComment());
        if (TextUtils.isEmpty(source)) {
            Log.w(TAG, "play: no recording for {}", feed);
            return;
        }
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(source);
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    DecoratedFeed done = current;
                    stop();
                    if (listener != null && done != null) {
                        listener.onPlayCompleted(done);
                    }
                }
            });
            p.prepare();
            p.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play: cannot play {}", source, e);
            p.release();
            return;
        }
        player = p;
        current = feed;
        feed.getVoiceComment().setAudioState(AudioFeedState.PLAYING);
        if (listener != null) {
            listener.onPlayStateChanged(feed);
        }
    }

    private static String mediaPath(BinderComment comment) {
        if (comment == null) {
            return null;
        }
        return SdkFactory.getBinderSdk().getPropertyStringValue(comment.getObjectId(), comment.getId(), "media_path");
    }

    /** Stops the message playing, if any. */
    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // already stopped
            }
            player.release();
            player = null;
        }
        DecoratedFeed stopped = current;
        current = null;
        if (stopped != null && stopped.getVoiceComment() != null) {
            stopped.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            if (listener != null) {
                listener.onPlayStateChanged(stopped);
            }
        }
    }

    public boolean isPlaying() {
        return player != null;
    }

    public boolean isCurFeedPlaying(DecoratedFeed feed) {
        return feed != null && current != null && current.getOriginalFeed() != null
                && current.getOriginalFeed().equals(feed.getOriginalFeed());
    }

    public boolean isCurFeedPlaying(BinderFeed feed) {
        return feed != null && current != null && feed.equals(current.getOriginalFeed());
    }

    /** Whether the screen is on (playback through the earpiece turns it off near the face). */
    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    public void cleanup() {
        stop();
    }
}
