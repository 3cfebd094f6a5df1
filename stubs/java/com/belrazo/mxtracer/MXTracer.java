// Stand-in for the native core's tracer (log output of the "mxisdkcore" library), not in the sources:
// where the core's log lines go.
package com.belrazo.mxtracer;

/**
 * The core stand-ins write their log lines here: each goes to the local log listener and, for
 * meet sessions, to the server log listener the session registers.
 */
public final class MXTracer {
    /** Server log levels, matching the session's own. */
    private static final int LEVEL_ERROR = 200;
    private static final int LEVEL_WARN = 300;
    private static final int LEVEL_INFO = 400;

    private static volatile OnNativeLogListener nativeLogListener;
    private static volatile OnServerLogListener serverLogListener;

    private MXTracer() {
    }

    public static void setNativeLogListener(OnNativeLogListener listener) {
        nativeLogListener = listener;
    }

    public static void setServerLogListener(OnServerLogListener listener) {
        serverLogListener = listener;
    }

    public static void log(String tag, MXLogLevel level, String message) {
        OnNativeLogListener local = nativeLogListener;
        if (local != null) {
            local.onOutputLocalLog(tag, level, message);
        }
    }

    /** A line for the meet server's log; also written locally. */
    public static void serverLog(String tag, MXLogLevel level, String message) {
        log(tag, level, message);
        OnServerLogListener server = serverLogListener;
        if (server != null) {
            server.onOutputServerLog(tag, level == MXLogLevel.Error ? LEVEL_ERROR
                    : level == MXLogLevel.Warn ? LEVEL_WARN : LEVEL_INFO, message);
        }
    }
}
