/*
 * Every logging method ends in write, which turns a null message into the text null, prints it to
 * logcat at the given priority and then hands the same text to each sink in the order added. The
 * sink list is copy-on-write, so addLogger may run while other threads log; a write already
 * looping over the list does not see a sink added meanwhile. The throwable overloads append a
 * newline and the stack trace, and the argument overload fills its placeholders through format
 * first.
 */
package logging;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log. Every line goes to logcat and to each sink added with addLogger (the engine's
 * log file is one).
 */
public final class Logger2 {

    /**
     * Receives every line written through this class.
     */
    public interface Sink {
        void onLog(int priority, String tag, String message);
    }

    private static final CopyOnWriteArrayList<Sink> sinks = new CopyOnWriteArrayList<>();

    private Logger2() {
    }

    public static void addLogger(Sink sink) {
        // Sinks are matched with equals, so adding one twice does not double its output.
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    /**
     * Package-private, so AppLog, Logger and LogUtils in this package write through it directly.
     */
    static void write(int priority, String tag, String message) {
        String text = message == null ? "null" : message;
        Log.println(priority, tag, text);
        for (Sink sink : sinks) {
            sink.onLog(priority, tag, text);
        }
    }

    /**
     * Replaces each "{}" in the message with the next argument, in order.
     */
    static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int argIndex = 0;
        int found;
        // The loop ends when either the arguments or the placeholders run out: format("a {} b {}",
        // 1) gives "a 1 b {}", and format("x {}", 1, 2) drops the 2.
        while (argIndex < args.length && (found = message.indexOf("{}", start)) >= 0) {
            builder.append(message, start, found).append(args[argIndex++]);
            start = found + 2;
        }
        builder.append(message.substring(start));
        return builder.toString();
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void debug(String tag, String message, Object... args) {
        write(Log.DEBUG, tag, format(message, args));
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void logEvent(String tag, String message) {
        info(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        write(Log.WARN, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        write(Log.ERROR, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }
}
