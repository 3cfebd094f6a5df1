/*
 * Streams one recording at a time for a list of rows, binding one reused MediaPlayer to whichever
 * row's seek bar, time labels, play/pause icon and audio-route icon are current. startNewStream
 * resets the player, rebinds the row's views and calls prepareAsync. onPrepared then starts the
 * progress timer, takes audio focus, starts playback and sizes the seek bar from the duration. A
 * Timer task posts to the UI thread every 50 ms to move the seek bar and elapsed label, while user
 * drags on the bar seek the player. stopMediaPlayer, reached on completion, error, release or from
 * callers, rewinds, drops focus, restores the saved audio mode and hides the bar; pendingReset
 * decides whether the selected row and stream id are cleared too. Route changes reported by the
 * engine's audio controller refresh the route icon and the adapter row.
 */
package com.evrizo.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.calllog.HistoryAdapter;
import app.call.ui.UiUtils;
import logging.AppLog;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class AudioPlayerManager implements SeekBar.OnSeekBarChangeListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener,
    AudioManager.OnAudioFocusChangeListener,
    DiscreteSeekBar.OnProgressChangeListener,MediaPlayer.OnErrorListener {

    /**
     * One player for every stream, returned to idle with reset() before each new source; it is
     * released only in release().
     */
    private final MediaPlayer mediaPlayer;
    /**
     * Replaced by each startNewStream; ProgressUpdateTask casts it to Activity, and release() sets
     * it to null.
     */
    private Context context;
    private Uri mediaUri;
    /**
     * Empty when no stream is selected; stopMediaPlayer puts it back to empty when pendingReset is
     * set.
     */
    private String streamId= "";
    private ImageView playPauseButton;
    private ImageView audioRouteButton;
    private DiscreteSeekBar seekBar;
    /**
     * Defaults only: startNewStream overwrites both icons, after first setting the previous row's
     * button to the old play icon.
     */
    private int playIcon = R.drawable.ic_content_play;
    private int pauseIcon = R.drawable.ic_content_pause;
    private View mediaBarView;
    private TextView elapsedTimeView, durationView;
    private HistoryAdapter adapter;
    /**
     * True from the moment requestAudioFocus asks for focus until focus is lost or a call to
     * abandon it is granted.
     */
    private boolean hasAudioFocus = false;
    /**
     * Gates getDuration and getCurrentPosition in updateMediaBar and start() in resumePlayback. It
     * is true only between onPrepared and the next startNewStream or onError.
     */
    private boolean prepared = false;
    private Timer progressTimer;
    private ProgressUpdateTask progressTask;
    /**
     * Last buffering percentage; the progress task reveals the seek bar only while playing with
     * more than 80 percent buffered.
     */
    private int bufferPercent = 0;
    private AudioManager audioManager;
    private boolean audioRouteInitialized = false;
    /**
     * Audio mode seen before switching to communication mode; MODE_INVALID means there is nothing
     * to restore.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Adapter position of the row that owns the player, -1 when none. It is used for
     * notifyItemChanged and for the decision in release().
     */
    private int selectedPosition = -1;
    private boolean pendingReset = false; //This variable is to reset selected position in stopMediaPlayer in case if user pause the playing audio.

    /**
     * Listeners are attached once here. The route listener is registered with the engine's audio
     * controller here, and startNewStream and onItemViewClick register it again.
     */
    public AudioPlayerManager(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(0);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        this.context = context;
        EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().registerAudioManagerEventsListener(audioEventsListener);
      }

    //Start progress timer
    private void startProgressTimer() {
        // Stopping first keeps at most one timer alive. A period of 50 ms gives about 20 UI
        // updates a second, starting at once.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressUpdateTask();
        progressTimer.schedule(progressTask, 0, 50);
    }

    //Stop progress timer
    private void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            // A cancelled Timer cannot be rescheduled, so it is dropped; startProgressTimer always
            // builds a new one.
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Does nothing until startNewStream has set audioManager, or after release. The saved mode is
     * restored once and then reset to MODE_INVALID, so repeated calls never restore it twice.
     */
    private void releaseAudioFocus(){
        if (audioManager != null) {
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
            }
            if (savedAudioMode != AudioManager.MODE_INVALID) {
                audioManager.setMode(savedAudioMode);
                savedAudioMode = AudioManager.MODE_INVALID;
            }
        }
    }

    /**
     * Shows minutes within the hour and seconds within the minute, and drops hours. For 3,725,000
     * ms: minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, giving "02:05".
     */
    private String formatTime(int millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Request Audio Focus and switch to communication mode
     * @return true once audio focus has been requested
     */
    private boolean requestAudioFocus(){
        // Needs audioManager, which only startNewStream sets. The request's result is not read.
        // The mode is saved only when it is not already communication mode, so releaseAudioFocus
        // then leaves an existing communication mode as it was.
        if (!hasAudioFocus) {
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            int mode =  audioManager.getMode();
            if(mode != AudioManager.MODE_IN_COMMUNICATION){
                savedAudioMode = mode;
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

            hasAudioFocus = true;
        }
        return hasAudioFocus;
    }

    public void setAdapter(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    public void initAudioRoute() {
        // Route setup is delegated to the engine's audio controller.
        final AudioController audioController = EvrizoApplication.getInstance().getMainController().getEngine().getAudioController();
        audioController.initAudioRoute();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * Returns false without changing any state when the network check fails. It also returns false
     * when setting the data source throws. True means preparation has begun, and onPrepared will
     * start playback.
     */
    public boolean startNewStream(Uri uri, String streamId, ImageView playPauseButton, View mediaBar, Context context, int playIconRes, int pauseIconRes, ImageView imageView) {
        if (!AppUtils.isNetworkValidated(context)) {
            return false;
        }
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().startRtcAudioManager();
        EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().registerAudioManagerEventsListener(audioEventsListener);
        if(!audioRouteInitialized)
            initAudioRoute();
        pendingReset = false;
        AppLog.debug("expand","///////Going to set to false   startNewStream");
        // Returns the player to idle, so setDataSource is legal whether the last stream was
        // prepared, playing or had failed.
        mediaPlayer.reset();
        if (seekBar != null) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            seekBar.setOnProgressChangeListener(null);
            // This is still the previous row's button, so the old row is left showing play.
            this.playPauseButton.setImageResource(playIcon);
        }
        bufferPercent = 0;
        playIcon = playIconRes;
        pauseIcon = pauseIconRes;
        if (elapsedTimeView != null) {
            elapsedTimeView.setText("00:00");
        }

        this.mediaBarView = mediaBar;
        seekBar = this.mediaBarView.findViewById(R.id.seekbar);
        // The seek bar is tinted with the theme's primary text color only when the action bar
        // color is not low-luminance.
        if (!UiUtils.isLowLuminance(context.getResources().getColor(R.color.actionbar_color)) && seekBar != null) {
            int textColor = UiUtils.getThemeColor(context, android.R.attr.textColorPrimary);
            int whiteColor = context.getResources().getColor(R.color.white);

            seekBar.setTrackColor(textColor);
            seekBar.setRippleColor(textColor);
            seekBar.setThumbColor(textColor, whiteColor);
            seekBar.setScrubberColor(textColor);
        }


        this.elapsedTimeView = this.mediaBarView.findViewById(R.id.elapsed_time);
        this.durationView = this.mediaBarView.findViewById(R.id.duration);
        this.elapsedTimeView.setText("00:00");
        this.durationView.setText("00:00");
        // The seek bar stays hidden behind the loading spinner until the progress task sees
        // playback with enough buffered.
        seekBar.setVisibility(View.GONE);
        AppLog.debug("expand","Going to visible loading media bar to selected value"+selectedPosition);
        this.mediaBarView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);

        AppLog.debug("expand","****Old id is "+this.streamId+"****** new id is "+streamId);
        // Stays false until onPrepared, so updateMediaBar and resumePlayback do not query or start
        // the player during preparation.
        prepared = false;
        this.mediaUri = uri;
        this.streamId = streamId;
        this.playPauseButton = playPauseButton;
        this.audioRouteButton = imageView;

        AppLog.debug("**route","startNewStream : audioRouteButton "+audioRouteButton.hashCode());

        this.seekBar.setEnabled(true);
        // The thumb label shows the bar value, in milliseconds, as mm:ss.
        this.seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value;
            }
            @Override
            public String transformToString(int value) {
                return formatTime(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });
        this.seekBar.setOnProgressChangeListener(this);
        try {
            mediaPlayer.setDataSource(this.mediaUri.toString());
            // Returns at once; MediaPlayer later calls onPrepared or onError on this object.
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            AppLog.error("AudioPlayerManager",e.toString());
        }
        return false;
    }

    public void stopMediaPlayer() {
        // Rewinds instead of stopping, so a prepared player stays prepared and togglePlayback can
        // start it again from zero.
        mediaPlayer.seekTo(0);
        if (seekBar != null)
            seekBar.setProgress(0);
        if (elapsedTimeView != null)
            elapsedTimeView.setText(formatTime(0));

        AppLog.debug("expand","Going to Stop Media");
        stopProgressTimer();
        if (playPauseButton != null)
            playPauseButton.setImageResource(playIcon);
        releaseAudioFocus();
        // The keep-screen-on flag is cleared only when the context is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // pendingReset is set by onPrepared, onError and by resuming in togglePlayback. It is
        // cleared by startNewStream and onItemViewClick, so a stop right after those keeps the
        // selection.
        if(pendingReset){
            selectedPosition=-1;
            streamId="";
            pendingReset = false;
            AppLog.debug("expand","///////Going to set to false  stopMediaPlayer");
        }
        if (mediaBarView != null) {
            // The bar is hidden even when the selection is kept.
            mediaBarView.setVisibility(View.GONE);
        }
    }

    public void togglePlayback() {
        // The timer is stopped before pausing and started before resuming. Resuming sets
        // pendingReset, so a later stop clears the selection.
        if (mediaPlayer.isPlaying()) {
            stopProgressTimer();
            pausePlayback();
        } else {
            pendingReset = true;
            startProgressTimer();
            resumePlayback();
        }
    }

    /**
     * Rebinds the current stream to a new row view and copies the duration and position into it.
     * Both stay 0 until onPrepared: before it, getDuration reports an error to onError, which
     * would end the stream.
     */
    public void updateMediaBar(ImageView playPauseButton, View view, ImageView imageView) {
        int position = 0;
        this.playPauseButton = playPauseButton;
        this.audioRouteButton = imageView;
        AppLog.debug("**route","updateMediaBar : audioRouteButton "+audioRouteButton.hashCode());
        this.mediaBarView = view;
        this.seekBar = view.findViewById(R.id.seekbar);
        this.elapsedTimeView = view.findViewById(R.id.elapsed_time);
        this.durationView = view.findViewById(R.id.duration);
        this.seekBar.setEnabled(true);
        this.seekBar.setMin(0);
        AppLog.debug("expand","Going to set old value of media bar to selected value"+selectedPosition);
        int duration = 0;
        try {
            if (prepared) {
                duration = mediaPlayer.getDuration();
                position = mediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        }
        // Before preparation both values are 0: the bar spans 0 to 0 and both labels show 00:00.
        this.seekBar.setMax(duration);
        this.durationView.setText(formatTime(duration));
        this.elapsedTimeView.setText(formatTime(position));
        this.seekBar.setProgress(position);
        this.seekBar.setOnProgressChangeListener(this);
        this.seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value;
            }
            @Override
            public String transformToString(int value) {
                return formatTime(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar bar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek the player. The progress task's setProgress calls arrive with
        // fromUser false, so its ticks never feed back into seekTo.
        try {
            if (mediaPlayer != null && fromUser) {
                mediaPlayer.seekTo(progress);
                this.elapsedTimeView.setText(formatTime(progress));
            }
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar bar) {
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // GAIN resumes only if the player is prepared. Both loss cases pause, and pausePlayback
        // also abandons focus. Other changes, such as transient loss that allows ducking, are
        // ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                resumePlayback();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                hasAudioFocus = false;
                pausePlayback();

                break;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only recorded here; ProgressUpdateTask reads it.
        bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After onPrepared, pendingReset is true unless onItemViewClick cleared it. A natural end
        // therefore normally clears the selection as well.
        stopMediaPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not then call
        // onCompletion. The stop and the reset to idle are run here instead.
        prepared = false;
        // Makes the stop below clear the selected row and stream id.
        pendingReset = true;
        stopMediaPlayer();
        // The reset runs after the stop, so the player is left idle for the next startNewStream.
        mediaPlayer.reset();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // playPauseButton and seekBar were set by startNewStream before prepareAsync, so the views
        // are bound by the time this runs.
        startProgressTimer();
        if (requestAudioFocus()) {
            mp.start();
            playPauseButton.setImageResource(pauseIcon);
        }

        prepared = true;
        seekBar.setMin(0);
        seekBar.setProgress(0);
        // Max in milliseconds matches getCurrentPosition, which the progress task writes as the
        // bar value.
        seekBar.setMax(mp.getDuration());
        durationView.setText(formatTime(mp.getDuration()));
        // From here a stop, including completion, clears the selection.
        pendingReset = true;
    }


    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Same user-only seek as the DiscreteSeekBar callback, for the platform SeekBar interface.
        if (mediaPlayer != null && fromUser) {
            mediaPlayer.seekTo(progress);
            elapsedTimeView.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }

    public String getUriString() {
        // Null until a URI has been set.
        if (mediaUri != null) {
            return mediaUri.toString();
        } else {
            return null;
        }
    }

    public String getStreamId() {
        return streamId;
    }

    public View getMediaBar() {
        return mediaBarView;
    }

    public Drawable getAudioRouteDrawable() {
        // With no selected device the loudspeaker icon is shown. When Bluetooth is available, each
        // device gets its "more" icon; otherwise only SPEAKER_PHONE differs. A selected wired
        // headset with Bluetooth available gives ic_content_headsetmore_small, and without
        // Bluetooth gives ic_content_loudspeaker_on.
        Drawable drawable;
        final AudioController audioController = EvrizoApplication.getInstance().getMainController().getEngine().getAudioController();
        Set<AppRTCAudioManager.AudioDevice> audioDevices = audioController.getAvailableAudioDevices();
        AppRTCAudioManager.AudioDevice currentDevice = audioController.getSelectedAudioDevice();
        AppLog.debug("getSelectedAudioRouteDrawable", "getSelectedAudioRouteDrawable: " + currentDevice);
        if(currentDevice == null) {

            drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_loudspeaker_on);
            AppLog.debug("**route","getSelectedAudioRouteDrawable : returned drawable NULL");
        } else if (audioDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            switch (currentDevice) {
                case BLUETOOTH:
                    drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_bluetoothmore);
                    AppLog.debug("**route","getSelectedAudioRouteDrawable : returned drawable BlueTooth");
                    break;
                case EARPIECE:
                    drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_phonemore);
                    AppLog.debug("**route","getSelectedAudioRouteDrawable : returned drawable EARPIECE");
                    break;
                case WIRED_HEADSET:
                    drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_headsetmore_small);
                    AppLog.debug("**route","getSelectedAudioRouteDrawable : returned drawable WIRED_HEADSET");
                    break;
                case SPEAKER_PHONE:
                    drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_speakermore);
                    AppLog.debug("**route","getSelectedAudioRouteDrawable : returned drawable SPEAKER_PHONE");
                    break;
                default:
                    drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_speakermore);
                    AppLog.debug("**route","getSelectedAudioRouteDrawable : returned drawable DEFAULT");
                    break;
            }
        } else {
            if (currentDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_speaker_enabled);
            }else {
                drawable = ContextCompat.getDrawable(EvrizoApplication.getInstance(), R.drawable.ic_content_loudspeaker_on);
            }
        }

        return drawable;
    }

    public boolean isPlaying() {
        if (this.mediaPlayer == null)
            return false;
        // An IllegalStateException from the player is reported as not playing.
        try {
           return this.mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void onItemViewClick(View mediaBar, ImageView audioRouteButton) {
        // Pauses and clears pendingReset, so the next stop keeps this row selected. It starts the
        // engine's audio manager, registers the route listener again and refreshes the route icon.
        stopProgressTimer();
        pausePlayback();
        pendingReset = false;
        AppLog.debug("expand","///////Going to set to false   itemViewOnClick");
        this.mediaBarView = mediaBar;
        this.audioRouteButton = audioRouteButton;
        AppLog.debug("**route","itemViewOnClick : audioRouteButton "+this.audioRouteButton.hashCode());
        EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().startRtcAudioManager();
        EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().registerAudioManagerEventsListener(audioEventsListener);
        if (!this.audioRouteInitialized)
            initAudioRoute();
        if (this.audioRouteButton != null)
            this.audioRouteButton.setImageDrawable(getAudioRouteDrawable());
    }

    public void pausePlayback(){
        try{
            // The icon changes only if the player was playing, but focus is released in every
            // case.
            if (this.mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(playIcon);
                mediaPlayer.pause();
            }
        }catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        }
        releaseAudioFocus();
    }

    public void resumePlayback(){
        // Does nothing before onPrepared. Focus is requested only if it is not already held.
        if (!prepared) {
            return;
        }
        boolean res;
        if (hasAudioFocus) {
            res = true;
        }else{
            res = requestAudioFocus();
        }
        if (res) {
            playPauseButton.setImageResource(pauseIcon);
            mediaPlayer.start();
        }
    }

    public void release() {
       // Stops when a row is selected, or when none is selected but the bar is still visible.
       if ((selectedPosition == -1 && mediaBarView!=null && mediaBarView.getVisibility() == View.VISIBLE) || selectedPosition != -1) {
            stopMediaPlayer();
        }
        releaseAudioFocus();
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        stopProgressTimer();
        // mediaPlayer is final, so after this the object cannot play again.
        mediaPlayer.release();
        context = null;
        audioManager = null;
        EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().unRegisterAudioDevicesListener(audioEventsListener);
    }

    /**
     * Runs on the Timer's thread and posts each update to the UI thread. The cast requires context
     * to be an Activity.
     */
    private class ProgressUpdateTask extends TimerTask {

        @Override
        public void run() {
            if (context != null) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seekBar != null) {
                            try {
                                // With 75 percent buffered, for example, the spinner stays and the
                                // seek bar stays hidden; only above 80 percent while playing are
                                // they swapped.
                                if(mediaPlayer.isPlaying() && bufferPercent > 80){
                                    seekBar.setVisibility(View.VISIBLE);
                                    mediaBarView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                                }
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                elapsedTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * On a route change, refreshes the bound route icon and asks the adapter to redraw the
     * selected row. Both are skipped when no button is bound or context is null.
     */
    private AudioManagerEvents audioEventsListener = new AudioManagerEvents() {
        @Override
        public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> devices) {
            if (audioRouteButton != null) {
                if (context != null)  {
                    AppLog.debug("onAudioDeviceChanged", "onAudioDeviceChanged***: " + devices.toString());
                    AppLog.debug("onAudioDeviceChanged", "onAudioDeviceChanged****: Current Selected " + device.name());
                    AppLog.debug("**route","onAudioDeviceChanged : audioRouteButton "+audioRouteButton.hashCode());
                    audioRouteButton.setImageDrawable(getAudioRouteDrawable());
                    if(adapter!=null)
                        adapter.notifyItemChanged(selectedPosition);
                }
            }
        }
    };

}
