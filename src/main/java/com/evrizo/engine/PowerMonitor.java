package com.evrizo.engine;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.evrizo.engine.logger.LogUtils;

import java.util.concurrent.TimeUnit;

public class PowerMonitor implements ActivityLifecycleHandler.LifecycleListener {

    /**
     * These are only message codes for the handler; idleModeChanged receives a boolean.
     */
    private static final int RESUME = 0;
    private static final int SUSPEND = 1;
    private Context context;
    private Handler handler;
    private ActivityLifecycleHandler activityLifecycleHandler;

    /**
     * Registered only for a stop with a foreground service running. The first trim callback, at
     * any level, posts SUSPEND and unregisters itself, so it fires once per stop.
     */
    private ComponentCallbacks2 componentCallbacks2 = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            LogUtils.d("PowerMonitor", "onTrimMemory " + level + " , sending suspend");
            acquireWakeLock();
            Message msg = handler.obtainMessage();
            msg.what = SUSPEND;
            handler.sendMessage(msg);
            unregisterComponentCallbacks();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {

        }
    };

    public PowerMonitor(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SUSPEND) {
                    LogUtils.d("PowerMonitor", "idleModeChanged suspend");
                    idleModeChanged(true);
                } else if (msg.what == RESUME) {
                    LogUtils.d("PowerMonitor", "idleModeChanged resumed");
                    idleModeChanged(false);
                }
            }
        };
        // With any other context no lifecycle callbacks are registered, and isDeviceIdleMode
        // always returns false.
        if (this.context instanceof Application) {
            activityLifecycleHandler = new ActivityLifecycleHandler(this);
            ((Application) this.context).registerActivityLifecycleCallbacks(activityLifecycleHandler);
        }
    }

    /**
     * The partial wake lock keeps the CPU running for 5 seconds (5000 ms after the TimeUnit
     * conversion). No reference is kept, so the timeout is what ends it.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            LogUtils.i("PowerMonitor", "Acquiring WakeLock");
            PowerManager.WakeLock wakeLock =
                    pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "examplePowerMonitor:incomingCallWakeLock");
            if (wakeLock != null) {
                wakeLock.acquire(TimeUnit.SECONDS.toMillis(5));
                LogUtils.i("PowerMonitor", "WakeLock acquired : " + wakeLock.isHeld());
            }
        }
    }

    private void registerComponentCallbacks() {
        LogUtils.d("PowerMonitor", "registerComponentCallbacks");
        context.getApplicationContext().registerComponentCallbacks(componentCallbacks2);
    }

    private void sendSuspend() {
        Message msg = handler.obtainMessage();
        msg.what = SUSPEND;
        handler.sendMessage(msg);
    }

    private void unregisterComponentCallbacks() {
        LogUtils.d("PowerMonitor", "unregisterComponentCallbacks");
        context.getApplicationContext().unregisterComponentCallbacks(componentCallbacks2);
    }

    /**
     * An IllegalStateException from either unregister call is ignored and context is still
     * cleared. The methods that read context should not be called after this.
     */
    public void clean() {
        try {
            if (context instanceof Application) {
                ((Application) context).unregisterActivityLifecycleCallbacks(activityLifecycleHandler);
                unregisterComponentCallbacks();
            }
        } catch (IllegalStateException e) {
        }
        context = null;
    }

    /**
     * Idle means no activity is active and no running service is in the foreground.
     */
    public boolean isDeviceIdleMode() {
        boolean isDeviceIdle = false;
        if (context instanceof Application) {
            isDeviceIdle = (!(activityLifecycleHandler.isActive()) && !(isServiceRunningInForeground()));
            LogUtils.d("PowerMonitor", "isDeviceIdleMode : " + isDeviceIdle);
        }
        return isDeviceIdle;
    }

    public boolean isServiceRunningInForeground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns on the first service reported as foreground. Integer.MAX_VALUE asks for every
        // entry ActivityManager will give.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.foreground) {
                // a service is in foreground
                return true;
            }
        }
        // background
        return false;
    }

    @Override
    public void onApplicationStopped() {
        LogUtils.d("PowerMonitor", "onApplicationStopped");
        acquireWakeLock();
        Message msg = handler.obtainMessage();
        msg.what = SUSPEND;
        // With a foreground service running, suspend is deferred to onTrimMemory and msg is left
        // unsent.
        if (isServiceRunningInForeground()) {
            registerComponentCallbacks();
        } else {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onApplicationStarted() {
        LogUtils.d("PowerMonitor", "onApplicationStarted");
        // Unregistering first drops a deferred suspend that never fired. Removing queued SUSPEND
        // messages then makes a quick stop-start pair end in RESUME.
        unregisterComponentCallbacks();
        Message msg = handler.obtainMessage();
        msg.what = RESUME;
        if (handler.hasMessages(SUSPEND)) {
            handler.removeMessages(SUSPEND);
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onApplicationResumed() {

    }

    @Override
    public void onApplicationPaused() {

    }

    /**
     * Called only from handleMessage, so always on the main looper's thread.
     */
    private native void idleModeChanged(boolean isIdle);
}
