package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A ticking clock without a view: once started it reports the time since its base, in hours,
 * minutes and seconds, every second on the main thread.
 */
public class Chronometer {

    public interface OnChronometerTickListener {
        void onChronometerTick(long hours, long minutes, long seconds);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long base = SystemClock.elapsedRealtime();
    private boolean running;
    private OnChronometerTickListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            dispatchTick();
            handler.postDelayed(this, 1000);
        }
    };

    protected Chronometer() {
    }

    public static Chronometer createInstance() {
        return new Chronometer();
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.listener = listener;
    }

    /** The elapsedRealtime the count starts from. */
    public void setBase(long base) {
        this.base = base;
        dispatchTick();
    }

    public long getBase() {
        return base;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Stops and starts the count over from now. */
    public void reset() {
        stop();
        base = SystemClock.elapsedRealtime();
    }

    public boolean isRunning() {
        return running;
    }

    private void dispatchTick() {
        if (listener == null) {
            return;
        }
        long seconds = Math.max(0, (SystemClock.elapsedRealtime() - base) / 1000);
        listener.onChronometerTick(seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
