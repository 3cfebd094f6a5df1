package com.belrazo.binder.ui.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import java.util.Locale;

/**
 * The voice message part of a row: a play/stop button and the message's length. Unless fixed, the
 * voice bar grows with the length of the message. The play button carries the row's feed as its
 * tag.
 */
public class VoiceFeedHolder {
    private static final int MIN_BAR_DP = 80;
    private static final int MAX_BAR_DP = 220;
    private static final long MAX_BAR_MILLIS = 60 * 1000;

    public final ImageView ivPlay;
    private final TextView timerText;
    private final View voiceBar;
    private boolean needFixed;

    public VoiceFeedHolder(View rootView) {
        // A thread's row has one play button, the one its holder hears taps on.
        ImageView voicePlay = rootView.findViewById(R.id.iv_voice_play);
        ivPlay = voicePlay != null ? voicePlay : rootView.findViewById(R.id.iv_play_btn);
        timerText = rootView.findViewById(R.id.tv_voice_timer);
        voiceBar = rootView.findViewById(R.id.layout_voice_bar);
    }

    /** Whether the voice bar keeps its own width whatever the length. */
    public void setNeedFixed(boolean needFixed) {
        this.needFixed = needFixed;
    }

    public void setTimerTextColor(int color) {
        if (timerText != null) {
            timerText.setTextColor(color);
        }
    }

    /** Shows the message's length and whether it is playing. */
    public void updateAudioState(DecoratedFeed feed) {
        DecoratedFeed.VoiceComment voice = feed == null ? null : feed.getVoiceComment();
        if (voice == null) {
            return;
        }
        BinderComment comment = voice.getComment();
        long duration = comment == null ? 0 : comment.getMediaDuration();
        if (timerText != null) {
            long seconds = Math.round(duration / 1000.0);
            timerText.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
        if (ivPlay != null) {
            ivPlay.setTag(feed);
            ivPlay.setImageResource(voice.getAudioState() == AudioFeedState.PLAYING ? R.drawable.voice_stop
                    : R.drawable.voice_play);
        }
        if (voiceBar != null && !needFixed) {
            float density = voiceBar.getResources().getDisplayMetrics().density;
            float fraction = Math.min(1f, (float) duration / MAX_BAR_MILLIS);
            ViewGroup.LayoutParams params = voiceBar.getLayoutParams();
            if (params != null) {
                params.width = Math.round((MIN_BAR_DP + (MAX_BAR_DP - MIN_BAR_DP) * fraction) * density);
                voiceBar.setLayoutParams(params);
            }
        }
    }
}
