/*
 * Event sink that forwards nothing: every call only writes one info line to the diagnostic log and
 * drops the event.
 */
package app.analytics;

import android.os.Bundle;

import diagnostics.DiagnosticLogger;

public class FallbackEventLogger implements AnalyticsEventSink {
    @Override
    public void logEvent(String eventName, Bundle bundle) {
        DiagnosticLogger.getInstance().info("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
