package com.belrazo.sdk;

/**
 * Receives the embedded UI's log lines in place of the system log once it is handed to
 * com.belrazo.util.Log.setLogger. Each level comes with and without a Throwable.
 */
public interface Logger {
    void v(String tag, String msg);

    void v(String tag, String msg, Throwable t);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable t);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable t);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
