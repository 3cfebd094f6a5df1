// Stand-in for the native core's tracer (log output of the "mxisdkcore" library), not in the sources:
// receives the core's lines meant for the server log.
package com.belrazo.mxtracer;

public interface OnServerLogListener {
    void onOutputServerLog(String tag, int level, String message);
}
