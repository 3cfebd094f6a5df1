// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// receives the SDK's log lines.
package com.belrazo.meetsdk;

public interface LoggerListener {
    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
