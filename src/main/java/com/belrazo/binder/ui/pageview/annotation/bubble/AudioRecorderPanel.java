/*
 * Lays out three image buttons in a row and switches between a no-note state, where only the
 * record button shows, and a note state, where play and delete show. The record button toggles a
 * MediaRecorder that writes an MPEG-4 AAC file into the app cache; a successful stop shows that
 * file through setRecordedFile and reports its path to the listener. Play and delete act on
 * recordedPath only; the listener does the playing, and deleting clears the path before telling
 * it. A recorder still running when the view leaves the window is released and its file is not
 * reported.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice note for a bubble or tag: a record button that starts and stops recording into
 * the cache, then play and delete buttons for the note.
 */
public class AudioRecorderPanel extends LinearLayout {
    private static final String TAG = "AudioRecorderPanel";

    public interface OnEventListener {
        /** A note was recorded into the file. */
        void onRecordCompleted(String path);

        /** The note was thrown away. */
        void onRecordDeleted();

        /** The user wants to hear the note. */
        void onPlayRequested(String path);
    }

    private final ImageButton recordButton;
    private final ImageButton playButton;
    private final ImageButton deleteButton;
    private OnEventListener listener;
    /**
     * Non-null exactly while recording, which is how the record button's click chooses between
     * start and stop.
     */
    private MediaRecorder recorder;
    /**
     * The file being written, kept apart from recordedPath so a failed stop never shows a note; it
     * is only set once start has succeeded.
     */
    private String recordingPath;
    private String recordedPath;

    public AudioRecorderPanel(Context context) {
        this(context, null);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        recordButton = button(R.drawable.voice_record);
        playButton = button(R.drawable.voice_play);
        deleteButton = button(R.drawable.voice_delete);
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        playButton.setOnClickListener(v -> {
            if (listener != null && recordedPath != null) {
                listener.onPlayRequested(recordedPath);
            }
        });
        deleteButton.setOnClickListener(v -> {
            setRecordedFile(null);
            if (listener != null) {
                listener.onRecordDeleted();
            }
        });
        // Starts with no note, so only the record button is visible until a recording or a caller
        // supplies a path.
        setRecordedFile(null);
    }

    private ImageButton button(int icon) {
        ImageButton b = new ImageButton(getContext());
        b.setImageResource(icon);
        b.setBackground(null);
        addView(b);
        return b;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** Shows the panel for a note already recorded at the path, or for none. */
    public void setRecordedFile(String path) {
        recordedPath = path;
        boolean hasNote = path != null;
        // Record never shows alongside play and delete; for example a path such as a cache file
        // hides record and shows the other two, while null does the reverse.
        recordButton.setVisibility(hasNote ? GONE : VISIBLE);
        playButton.setVisibility(hasNote ? VISIBLE : GONE);
        deleteButton.setVisibility(hasNote ? VISIBLE : GONE);
    }

    private void startRecording() {
        // The current time in the name gives each recording its own file in the cache.
        File file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordingPath = file.getAbsolutePath();
            recordButton.setSelected(true);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecording(): {}", e.getMessage());
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when stopped right after starting; dropping the path then keeps that file
            // from being shown or reported.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecording(): {}", e.getMessage());
            recordingPath = null;
        }
        // Released whether or not stop succeeded, so the microphone is freed in both cases.
        recorder.release();
        recorder = null;
        recordButton.setSelected(false);
        if (recordingPath != null) {
            setRecordedFile(recordingPath);
            if (listener != null) {
                listener.onRecordCompleted(recordingPath);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDetachedFromWindow();
    }
}
