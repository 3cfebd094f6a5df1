package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the voice messages of the chat into .m4a (AAC) files of the temp folder. createFilePath
 * names the next recording, start records into it, and stop ends it; stop(true) discards the
 * file.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private MediaRecorder recorder;
    private String recordAbsPath;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    /** A new file name for the next recording. */
    public void createFilePath() {
        recordAbsPath = new File(ApplicationDelegate.getTempFolder(),
                "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
    }

    /** The file the recording goes to; null before createFilePath. */
    public String getRecordAbsPath() {
        return recordAbsPath;
    }

    /** Starts recording from the microphone; a recording already running is ended first. */
    public synchronized void start() {
        if (recordAbsPath == null) {
            createFilePath();
        }
        stop(false);
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(recordAbsPath);
            r.prepare();
            r.start();
            recorder = r;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start: cannot record to {}", recordAbsPath, e);
            r.release();
        }
    }

    /** Ends the recording; with discard the file is deleted. */
    public synchronized void stop(boolean discard) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet; the file is then useless.
                discard = true;
            }
            recorder.release();
            recorder = null;
        }
        if (discard && recordAbsPath != null) {
            new File(recordAbsPath).delete();
        }
    }
}
