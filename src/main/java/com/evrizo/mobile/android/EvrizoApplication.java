/*
 * Sets up the process: the global instance, a crash hook, the network helper, the VoIP engine and
 * process lifecycle tracking. Other code reaches these through the static getInstance. A handler
 * bound to the main looper lets any thread run work on the UI thread. The foreground and
 * background callbacks record foreground state in settings, notify connection listeners, and start
 * or stop call-recording events when the CTI feature flag is on.
 */
package com.evrizo.mobile.android;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;
import app.chat.settings.BelrazoHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import app.cti.recording.CtiService;
import listeners.ConnectionListener2;
import listeners.LifecycleListener;
import logging.Logger;
import app.network.VolleyManager;
import network.ListenerRegistry;
import startup.ContextInitializer;
import app.voip.VoipEngineManager;

import org.webrtc.ContextUtils;

public class EvrizoApplication extends Application implements LifecycleListener {
    /**
     * Bound to the main looper when the class loads, so runnables posted from any thread run on
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Android calls this before onCreate, so ContextInitializer is installed before any code
        // in onCreate runs.
        ContextInitializer.install(this);
    }

    private VolleyManager serviceHub;
    private VoipEngineManager mainController;
    private static EvrizoApplication instance;
    private ListenerRegistry listenerRegistry;
    /**
     * Built in the constructor with this application and added as a process lifecycle observer at
     * the end of onCreate.
     */
    private final DefaultLifecycleHandler lifecycleHandler;
    private final String logTag = EvrizoApplication.class.getSimpleName();

    public EvrizoApplication() {
        lifecycleHandler = new DefaultLifecycleHandler(this);
    }

    public VolleyManager getServiceHub() {
        return serviceHub;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static EvrizoApplication getInstance() {
        return instance;
    }

    public VoipEngineManager getMainController() {
        return mainController;
    }

    /**
     * Returns the same object as getMainController.
     */
    public VoipEngineManager getVoipManager() {
        return mainController;
    }

    private String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * On the main thread the runnable runs at once, before this method returns; from any other
     * thread it is queued and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * With a delay of zero the rules of runOnMainThread apply, so it may run inline; any other
     * delay always posts, even on the main thread.
     */
    public static void runOnMainThreadDelayed(Runnable runnable, int delay) {
        if (delay == 0)
            runOnMainThread(runnable);
        else
            mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Always queued on the main looper, even when called on the main thread.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate() {
        Logger.info("EvrizoApplication", "OnCreate");
        super.onCreate();
        // Set before the engine is built, because VoipEngineManager is constructed with the static
        // instance and other code may call getInstance during setup.
        instance = this;

        ContextUtils.initialize(getApplicationContext());

        // The previous handler is kept and called after reporting, so crashes still reach it, for
        // example Crashlytics or the platform's default handler.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                EvrizoApplication.handleUncaught(EvrizoApplication.this, thread, ex);
                if (defaultHandler != null)
                    defaultHandler.uncaughtException(thread, ex);
            }
        });

        listenerRegistry = new ListenerRegistry();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        serviceHub = VolleyManager.getInstance(this);

        // The engine logger is registered before the engine starts, and reportException later logs
        // through it.
        mainController = new VoipEngineManager(EvrizoApplication.instance);
        mainController.registerEngineLogger();
        mainController.startEngine();
        mainController.ensureRunning();
        BelrazoHelper.getInstance(this);
        if (CallTransferManager.isTransferFeatureEnabled())
            MidcallManager.getInstance().startMonitoring();
        Logger.info("EvrizoApplication", "OnCreate done " + mainController.getEngine());

        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleHandler);

        initHook();
        OrgBranding.getInstance().initialize();
    }

    private void startCallRecording() {
        if (AppSettings.getInstance().getBoolean(SettingKey.FeatureCTIV5, false)) {
            Logger.debug(logTag, "startCTICallRecordingSSE");
            CtiService.getInstance().startCallRecordingSse();
        }
    }

    private void initHook() {
    }

    private void stopCallRecording() {
        if (AppSettings.getInstance().getBoolean(SettingKey.FeatureCTIV5, false)) {
            Logger.debug(logTag, "stopCTICallRecordingSSE");
            CtiService.getInstance().stopCallRecordingSse();
        }
    }

    static void handleUncaught(EvrizoApplication application, Thread t, Throwable e) {
        application.reportException(t, e);
    }

    private void reportException(Thread t, Throwable e) {
        // A crash before onCreate has built the engine is not logged here; the previous default
        // handler still receives it.
        if (mainController == null)
            return;
        final String stacktrace = Log.getStackTraceString(e);
        mainController.getEngineLogger().error(stacktrace, getAppName(getApplicationContext()));
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug("EvrizoApplication", "onTrimMemory level : " + level);

        // Any of these levels pauses engine logging; other levels, such as TRIM_MEMORY_UI_HIDDEN,
        // change nothing.
        if (level == TRIM_MEMORY_COMPLETE ||
                level == TRIM_MEMORY_MODERATE ||
                level == TRIM_MEMORY_RUNNING_CRITICAL ||
                level == TRIM_MEMORY_RUNNING_LOW ||
                level == TRIM_MEMORY_RUNNING_MODERATE ||
                level == TRIM_MEMORY_BACKGROUND) {
            mainController.pauseLogging();
        }
    }

    @Override
    public void onApplicationStarted() {
        Logger.debug("EvrizoApplication", "onApplicationStarted()");
        AppSettings.getInstance().setBoolean(SettingKey.AppForeground, true);
        listenerRegistry.notifyStarted(this);
        startCallRecording();
        mainController.ensureRunning();
    }

    @Override
    public void onApplicationStopped() {
        // Mirrors onApplicationStarted without touching the engine, which keeps running in the
        // background.
        Logger.debug("EvrizoApplication", "onApplicationStopped()");
        AppSettings.getInstance().setBoolean(SettingKey.AppForeground, false);
        listenerRegistry.notifyStopped(this);
        stopCallRecording();
    }

    @Override
    public void onApplicationResumed() {
        Logger.debug("EvrizoApplication", "onApplicationResumed()");
    }

    @Override
    public void onApplicationPaused() {
        Logger.debug("EvrizoApplication", "onApplicationPaused()");
    }

    /**
     * Before onCreate the registry is null, so the listener is silently dropped and must be added
     * again later.
     */
    public void addListener(ConnectionListener2 connectionListener) {
        if (listenerRegistry != null)
            listenerRegistry.add(connectionListener);
    }

    public void removeListener(ConnectionListener2 connectionListener) {
        if (listenerRegistry != null)
            listenerRegistry.remove(connectionListener);
    }

    /**
     * Only an alias for addListener; it works on the same registry.
     */
    public void addConnectivityListener(ConnectionListener2 connectionListener) {
        addListener(connectionListener);
    }

    public void removeConnectivityListener(ConnectionListener2 connectionListener) {
        removeListener(connectionListener);
    }
}
