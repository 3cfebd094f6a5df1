/*
 * Centred, non-cancelable progress dialog that shows recording time as a ticking "mm:ss" counter.
 * A handler message with what 17 acts as the tick: each one increments the elapsed seconds,
 * updates the text and schedules the next tick one second later. show restarts the counter from
 * zero, and hide and dismiss remove pending ticks, which ends the chain. build is the factory that
 * sets the layout; setMessage needs that layout in place.
 */
package com.belrazo.binder.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.sdk.R;

import timeutil.TimeFormatter;

/**
 * Show the progress dialog while audio recording.
 */
public class AudioRecordProgressDialog extends Dialog {

    /**
     * Created with the no-argument Handler constructor, so ticks run on the looper of the thread
     * that built the dialog.
     */
    private Handler tickHandler;
    /**
     * Counts completed one-second ticks since the last reset.
     */
    private long elapsedSeconds = 0;
    private TextView messageView;


    public AudioRecordProgressDialog(Context context, int theme) {
        super(context, theme);
        initHandler(context);
    }

    protected AudioRecordProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initHandler(context);
    }

    public AudioRecordProgressDialog(Context context) {
        super(context);
        initHandler(context);
    }

    private void initHandler(Context context) {
            tickHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each tick advances by one second; the third tick, for example, formats 3000
                    // ms with "mm:ss".
                    elapsedSeconds++;
                    setMessage(TimeFormatter.format(elapsedSeconds * 1000, "mm:ss"));
                    // The tick re-posts itself, so counting goes on until messages with what 17
                    // are removed.
                    tickHandler.sendMessageDelayed(tickHandler.obtainMessage(17), 1000);
                }

            };
    }

    /**
     * setMessage is only called after setContentView, because it looks up R.id.message in the
     * content view.
     */
    public static AudioRecordProgressDialog build(Context context) {
        AudioRecordProgressDialog dialog = new AudioRecordProgressDialog(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud_audio_record);
        // The first setMessage caches the message view, which later calls reuse.
        dialog.setMessage("00:00");
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Both dismiss and hide stop the tick chain, so the count never advances while the dialog is
     * gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        tickHandler.removeMessages(17);
    }

    @Override
    public void hide() {
        super.hide();
        tickHandler.removeMessages(17);
    }

    public void resetDialog() {
        // Pending ticks are removed before the restart; without this, two chains would run and the
        // counter would gain two seconds per second.
        tickHandler.removeMessages(17);
        elapsedSeconds = 0;
        setMessage("00:00");
        tickHandler.sendMessageDelayed(tickHandler.obtainMessage(17), 1000);
    }

    public void setMessage(CharSequence message) {
        if (messageView == null) {
            messageView = (TextView) findViewById(R.id.message);
        }
        messageView.setText(message);
    }

    /**
     * Every show restarts the count from 00:00, including a show after hide.
     */
    @Override
    public void show() {
        super.show();
        resetDialog();
    }
}
