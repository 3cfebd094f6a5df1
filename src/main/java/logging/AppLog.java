/*
 * Forwards each call to Logger2.write at a fixed priority: log and debug use DEBUG, info INFO,
 * warn WARN and error ERROR, so every line reaches logcat and every registered sink.
 */
package logging;

import android.util.Log;

/**
 * Log used by the call, transfer and presence managers; writes through Logger2.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        Logger2.write(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        Logger2.write(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        Logger2.write(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        Logger2.write(Log.ERROR, tag, message);
    }
}
