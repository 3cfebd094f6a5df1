// Stand-in for the engine SDK's log helper (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.logger;

import android.util.Log;

/**
 * Writes to logcat and hands each line to the LoggerListener the app registered, unless logging is
 * suspended.
 */
public final class LogUtils {

    private static volatile LoggerListener listener;
    private static volatile boolean suspended;

    private LogUtils() {
    }

    public static void setLoggerListener(LoggerListener loggerListener) {
        listener = loggerListener;
    }

    public static void setSuspended(boolean suspend) {
        suspended = suspend;
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        LoggerListener current = listener;
        if (current != null && !suspended) current.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
        LoggerListener current = listener;
        if (current != null && !suspended) current.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
        LoggerListener current = listener;
        if (current != null && !suspended) current.w(tag, message);
    }

    /** A warning followed by more detail, such as a stack trace. */
    public static void w(String tag, String message, String detail) {
        w(tag, message + detail);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        LoggerListener current = listener;
        if (current != null && !suspended) current.e(tag, message);
    }
}
