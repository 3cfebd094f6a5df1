/*
 * Implements the event sink by handing each event name and bundle straight to the bridge, always
 * under the same fixed first argument "clx".
 */
package app.analytics;

import android.os.Bundle;

import connector.AnalyticsBridge;

public class CrashlyticsEventLogger implements AnalyticsEventSink {
    private final AnalyticsBridge bridge;

    public CrashlyticsEventLogger(AnalyticsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void logEvent(String eventName, Bundle bundle) {
        this.bridge.logEvent("clx", eventName, bundle);
    }
}
