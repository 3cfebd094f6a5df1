// Stand-in for the engine SDK's log sink (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.logger;

/**
 * The app registers one with Engine.registerEngineLoggerListener to receive the engine's log lines.
 */
public interface LoggerListener {

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);
}
