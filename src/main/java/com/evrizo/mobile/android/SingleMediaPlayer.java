/*
 * Keeps one lazily created, shared player for short clips, with one ImageView that shows pause
 * while playing and the recording icon once stopped. startPlayback stores the view, id and
 * context, requests transient audio focus and calls playUri. playUri discards any earlier player
 * and builds a new one on the main thread, preparing it synchronously and starting it in the
 * prepared callback. stopPlayback is also reached on completion and when preparation fails; it
 * releases the player, resets the icon and abandons focus.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;

public class SingleMediaPlayer {

    private Uri uri;
    /**
     * Created on the first getInstance call.
     */
    private static SingleMediaPlayer instance;
    private MediaPlayer mediaPlayer;
    private ImageView imageView = null;
    private Context context;
    private String mediaId = null;

    private SingleMediaPlayer() {

    }

    /**
     * Requires playUri to have run; uri is null before that.
     */
    public String getUriString() {
        return uri.toString();
    }

    public String getMediaId() {
        return mediaId;
    }

    public static SingleMediaPlayer getInstance() {
        if (instance == null) {
            instance = new SingleMediaPlayer();
        }
        return instance;
    }
    
    public boolean isPlaying () {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public void playUri(final Uri uri) {
        // A playing player is stopped, which also resets the icon and abandons focus; an idle one
        // is only released. mediaPlayer stays null until the posted runnable runs.
        if (isPlaying()) {
            stopPlayback();
        } else if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        this.uri = uri;
        EvrizoApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(new CompletionListener());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        imageView.setImageResource(R.drawable.ic_content_pause);
                    }
                });
                try {
                    mediaPlayer.setDataSource(uri.toString());
                    // prepare() returns only when the source is ready, so onPrepared starts
                    // playback during this call.
                    mediaPlayer.prepare();
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    // The new player is released and the icon reset.
                    stopPlayback();
                }

            }
        });
    }


    public void startPlayback(Uri uri, String mediaId, ImageView imageView, Context context) {
        this.imageView = imageView;
        this.mediaId = mediaId;
        this.context = context;
        // Focus is requested only when a context is given. imageView must be non-null, because it
        // is used just below.
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        this.imageView.setImageResource(R.drawable.ic_content_pause);
        playUri(uri);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void stopPlayback() {
        if (isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (imageView != null) {
            // The recording icon marks the idle state.
            imageView.setImageResource(R.drawable.ic_content_recording);
        }

        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }


    // Focus changes are ignored
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops only when a view is attached.
            if (imageView != null)
                stopPlayback();
        }
    }
}
