/*
 * Plays one audio source at a time through a MediaPlayer, reporting progress and completion to an
 * OnAudioPlayListener and pausing when the proximity sensor reads near. Construction starts an
 * MXAudioManager with Bluetooth disabled and with proximity enabled only on telephony devices.
 * playAudio passes this object to it as the sensor listener, and cleanUp stops it. While playing,
 * a handler reports progress every 200 ms. Each way playback ends (completion, error, reset, stop
 * or a failed start) removes that loop, drops the sensor listener and releases the screen-off wake
 * lock.
 */
package com.belrazo.core.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SensorEventListener {
    public static final String TAG = "MediaPlayerHelper";

    /**
     * Cached by getInstance and cleared by cleanUp; the public constructor does not use it.
     */
    static MediaPlayerHelper instance;

    private Context context;
    private MXAudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private OnAudioPlayListener playListener;

    private String dataSource;
    private Handler handler;
    /**
     * Reposts itself every 200 ms while a listener and a player exist, passing MediaPlayer's
     * millisecond positions as floats. The loop ends once handler is set to null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playListener != null && mediaPlayer != null) {
                playListener.onPlayPositionChanged(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                if (handler != null)
                    handler.postDelayed(progressUpdater, 200);
            }
        }
    };
    private Handler proximityHandler;
    /**
     * True from a near reading until the scheduled resume runs or is cancelled, so stop still acts
     * while the player is paused.
     */
    private boolean pausedByProximity;
    /**
     * Resumes 1.5 s after a near reading whatever the current distance is, seeking to the current
     * position before calling start.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            pausedByProximity = false;
            proximityHandler = null;
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
            }
        }
    };

    /**
     * Called before every reset or new source, so a pending resume cannot restart a player that
     * has moved on.
     */
    private void cancelProximityResume() {
        if (proximityHandler != null) {
            proximityHandler.removeCallbacks(resumeRunnable);
            proximityHandler = null;
        }
        pausedByProximity = false;
    }

    public interface OnAudioPlayListener {
        void onPlayCompleted();

        void onPlayPositionChanged(float max, float current);

        void showNormal();
    }

    /**
     * Creates the shared helper on first use; once it exists, the context passed to later calls is
     * ignored.
     */
    public static MediaPlayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerHelper(context);
        }
        return instance;
    }

    public MediaPlayerHelper(Context context) {
        this.context = context;
        // With Bluetooth disabled, the audio manager never starts SCO or changes the audio mode.
        // Proximity control is enabled only on devices with telephony.
        this.audioManager = new MXAudioManager(context, false, hasTelephony(context));
        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK blanks the screen while held and the sensor reads near;
        // turnoffScreen acquires it.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        audioManager.start(true);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Order matters: the sensor listener is dropped and the wake lock released while audioManager
     * and wakeLock still exist, before both are discarded. After this call mediaPlayer is null,
     * and getInstance builds a new helper.
     */
    public void cleanUp() {
        dataSource = null;
        cancelProximityResume();
        unregisterListener();
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wakeLock != null) {
            wakeLock = null;
        }
        instance = null;
    }

    public boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isScreenOn() {
        if (powerManager != null)
            return powerManager.isScreenOn();
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleanup on completion runs only when a listener is set. Without one the player keeps its
        // state, and the progress loop ends by itself because progressUpdater also needs a
        // listener.
        if (playListener != null) {
            dataSource = null;
            mp.reset();
            unregisterListener();
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
                handler = null;
            }
            playListener.onPlayCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dataSource = null;
        cancelProximityResume();
        mp.reset();
        unregisterListener();
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
        if (playListener != null)
            playListener.onPlayCompleted();
        // Returning true tells MediaPlayer the error was handled, so onCompletion does not follow.
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A distance of exactly 0 counts as near: playback pauses, the screen is blanked and a
        // resume is scheduled 1.5 s later. Any other reading while playing only releases the wake
        // lock. Readings while paused are ignored, so a far reading does not resume early.
        float distance = event.values[0];
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (distance == 0) {
                    mediaPlayer.pause();
                    turnoffScreen();
                    pausedByProximity = true;
                    proximityHandler = new Handler();
                    proximityHandler.postDelayed(resumeRunnable, 1500);
                } else {
                    turnonScreen();
                }
            }
        }
    }

    /**
     * showNormal fires only when switching to a different source; playing the same one again skips
     * it. source must not be null, since equals is called on it. prepare runs synchronously, and a
     * failure in set, prepare or start reports completion and undoes the sensor and progress
     * setup.
     */
    public void playAudio(String source) {
        if (!source.equals(dataSource)) {
            if (playListener != null)
                playListener.showNormal();
        }
        cancelProximityResume();
        mediaPlayer.reset();

        try {
            dataSource = source;
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (audioManager != null) {
                // Registered after start, so the sensor is used only for something that is
                // playing; the audio manager delays the actual registration by 800 ms.
                audioManager.setSensorEventListener(this);
            }
            handler = new Handler();
            handler.post(progressUpdater);
        } catch (Exception e) {
            if (playListener != null)
                playListener.onPlayCompleted();
            unregisterListener();
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
                handler = null;
            }
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            cancelProximityResume();
            mediaPlayer.reset();
            unregisterListener();
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
                handler = null;
            }
        }
    }

    public void setOnAudioPlayListener(OnAudioPlayListener listener) {
        playListener = listener;
    }

    /**
     * Acts only while playing or paused by proximity; an idle player or one paused some other way
     * is left alone, and showNormal is not sent.
     */
    public void stop() {
        if (isPlaying() || pausedByProximity) {
            cancelProximityResume();
            mediaPlayer.stop();
            mediaPlayer.reset();
            dataSource = null;
            unregisterListener();
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
                handler = null;
            }

            if (playListener != null)
                playListener.showNormal();
        }
    }

    public void turnoffScreen() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void turnonScreen() {
        if (wakeLock != null) {
            // Turning off reference counting makes a single release drop the lock however often it
            // was acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Shared teardown for every way playback ends. Passing null clears the audio manager's sensor
     * listener, so proximity events stop reaching this object, and then the screen is turned back
     * on.
     */
    public void unregisterListener() {
        if (audioManager != null) {
            audioManager.setSensorEventListener(null);
        }
        turnonScreen();
    }
}
