package logging;

import android.util.Log;

/**
 * Short form of Logger2 used by the application class and the main activity.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Logger2.write(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Logger2.write(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        Logger2.write(Log.WARN, tag, message);
    }
}
