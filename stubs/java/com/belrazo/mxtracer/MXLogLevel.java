// Stand-in for the native core's tracer (log output of the "mxisdkcore" library), not in the sources:
// log levels.
package com.belrazo.mxtracer;

public enum MXLogLevel {
    Info,
    Warn,
    Error
}
