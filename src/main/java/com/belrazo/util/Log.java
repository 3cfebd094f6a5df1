package com.belrazo.util;

import com.belrazo.sdk.Logger;

/**
 * Log of the embedded UI. Messages are patterns whose "{}" marks are replaced, in order, by the
 * arguments, so Log.i(TAG, "open: id={}, count={}", id, 3) logs "open: id=abc, count=3". A
 * Throwable given as the last argument that no mark takes is logged with its stack trace.
 * Lines go to android.util.Log unless a Logger was set; lines below the level set with
 * setLogLevel are dropped.
 */
public final class Log {
    public static final int VERBOSE = 100;
    public static final int DEBUG = 200;
    public static final int INFO = 300;
    public static final int WARN = 400;
    public static final int ERROR = 500;

    private static volatile Logger sLogger;
    private static volatile int sLogLevel = VERBOSE;

    private Log() {
    }

    /** A null logger sends the lines back to android.util.Log. */
    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    /** One of VERBOSE, DEBUG, INFO, WARN, ERROR; lines of a lower level are dropped. */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String tag, String msg, Object... args) {
        log(VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(ERROR, tag, msg, args);
    }

    private static void log(int level, String tag, String msg, Object[] args) {
        if (sLogLevel > level) {
            return;
        }
        Throwable t = throwableOf(msg, args);
        String text = format(msg, args);
        Logger logger = sLogger;
        if (logger == null) {
            switch (level) {
                case VERBOSE: android.util.Log.v(tag, text, t); break;
                case DEBUG: android.util.Log.d(tag, text, t); break;
                case INFO: android.util.Log.i(tag, text, t); break;
                case WARN: android.util.Log.w(tag, text, t); break;
                default: android.util.Log.e(tag, text, t); break;
            }
        } else if (t == null) {
            switch (level) {
                case VERBOSE: logger.v(tag, text); break;
                case DEBUG: logger.d(tag, text); break;
                case INFO: logger.i(tag, text); break;
                case WARN: logger.w(tag, text); break;
                default: logger.e(tag, text); break;
            }
        } else {
            switch (level) {
                case VERBOSE: logger.v(tag, text, t); break;
                case DEBUG: logger.d(tag, text, t); break;
                case INFO: logger.i(tag, text, t); break;
                case WARN: logger.w(tag, text, t); break;
                default: logger.e(tag, text, t); break;
            }
        }
    }

    /** The last argument when it is a Throwable that no "{}" mark takes. */
    private static Throwable throwableOf(String msg, Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        Object last = args[args.length - 1];
        if (!(last instanceof Throwable)) {
            return null;
        }
        return countMarks(msg) < args.length ? (Throwable) last : null;
    }

    private static int countMarks(String msg) {
        if (msg == null) {
            return 0;
        }
        int n = 0;
        for (int i = msg.indexOf("{}"); i >= 0; i = msg.indexOf("{}", i + 2)) {
            n++;
        }
        return n;
    }

    static String format(String msg, Object[] args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder(msg.length() + 16 * args.length);
        int start = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            int mark = msg.indexOf("{}", start);
            if (mark < 0) {
                break;
            }
            sb.append(msg, start, mark);
            sb.append(toText(args[argIndex++]));
            start = mark + 2;
        }
        sb.append(msg, start, msg.length());
        return sb.toString();
    }

    private static String toText(Object arg) {
        if (arg instanceof Object[]) {
            return java.util.Arrays.toString((Object[]) arg);
        }
        return String.valueOf(arg);
    }
}
