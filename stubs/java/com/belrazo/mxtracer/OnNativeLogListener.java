// Stand-in for the native core's tracer (log output of the "mxisdkcore" library), not in the sources:
// receives the core's local log lines.
package com.belrazo.mxtracer;

public interface OnNativeLogListener {
    void onOutputLocalLog(String tag, MXLogLevel level, String info);
}
