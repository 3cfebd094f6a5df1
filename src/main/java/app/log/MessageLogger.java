/*
 * Writes Android log lines under one tag, with an optional bracketed prefix and String.format
 * arguments. Debug output is gated by the lowest loggable level, found once at construction, while
 * errors are written every time.
 */
package app.log;

import android.util.Log;

import app.logtag.LogTagHelper;

import java.util.Locale;

public class MessageLogger {

    private final String prefix;
    private final String tag;
    private final int level;
    private final LogTagHelper helper;

    /**
     * Prefixes are joined inside brackets, so "a" and "b" give "[a,b] "; the length check skips
     * the comma before the first prefix.
     */
    public MessageLogger(String tag, String... prefixes) {
        if (prefixes.length == 0) {
            this.prefix = "";
        }
        else {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (String prefix : prefixes) {
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(prefix);
            }
            sb.append("] ");
            this.prefix = sb.toString();
        }
        this.tag = tag;
        this.helper = new LogTagHelper(tag);
        // Lowest loggable priority for the tag, or one above ASSERT if none is loggable
        int level;
        for (level = Log.VERBOSE; level <= Log.ASSERT && !Log.isLoggable(tag, level); ++level) {
        }
        this.level = level;
    }

    public void debug(String format, Object... arguments) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, formatMessage(format, arguments));
        }
    }

    public void error(String format, Object... arguments) {
        Log.e(tag, formatMessage(format, arguments));
    }

    /**
     * Formatting runs only when arguments are given, so a message with a percent sign and no
     * arguments is logged exactly as written.
     */
    protected String formatMessage(String format, Object... arguments) {
        if (arguments != null && arguments.length > 0) {
            format = String.format(Locale.US, format, arguments);
        }
        return prefix.concat(format);
    }

    /**
     * Compares against the level cached by the constructor, so later changes to the tag's log
     * setting are not seen.
     */
    public boolean isLoggable(int level) {
        return (this.level <= level);
    }
}
