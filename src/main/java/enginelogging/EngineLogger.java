package enginelogging;

import android.util.Log;

import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.mobile.android.EvrizoApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger2;

/**
 * The engine log: while enabled (the EngineLoggingEnabled setting), every line the VoIP engine
 * reports and every line the app writes through Logger2 is appended, with a timestamp, to
 * engine.log in the app's files directory, together with crash reports and push events.
 */
public class EngineLogger implements LoggerListener, Logger2.Sink {

    private static EngineLogger instance;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private volatile boolean enabled;

    private EngineLogger() {
    }

    public static synchronized EngineLogger getInstance() {
        if (instance == null) {
            instance = new EngineLogger();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    @Override
    public void d(String tag, String message) {
        write("D", tag, message);
    }

    @Override
    public void i(String tag, String message) {
        write("I", tag, message);
    }

    @Override
    public void w(String tag, String message) {
        write("W", tag, message);
    }

    @Override
    public void e(String tag, String message) {
        write("E", tag, message);
    }

    @Override
    public void onLog(int priority, String tag, String message) {
        write(priority >= Log.ERROR ? "E" : priority == Log.WARN ? "W" : priority == Log.INFO ? "I" : "D", tag, message);
    }

    /**
     * Records an uncaught exception's stack trace with the name of the app that crashed. Crashes
     * are written even while logging is off.
     */
    public void error(String stacktrace, String appName) {
        append("E", appName, "crash\n" + stacktrace);
    }

    /**
     * Records an event (such as a received push message) with the time it happened.
     */
    public synchronized void logEvent(String message, String type, long timeMillis) {
        if (enabled) {
            append("I", type, "[" + timeFormat.format(new Date(timeMillis)) + "] " + message);
        }
    }

    private void write(String level, String tag, String message) {
        if (enabled) {
            append(level, tag, message);
        }
    }

    private synchronized void append(String level, String tag, String message) {
        File file = new File(EvrizoApplication.getInstance().getFilesDir(), "engine.log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.w("EngineLogger", "cannot write " + file + ": " + e.getMessage());
        }
    }
}
