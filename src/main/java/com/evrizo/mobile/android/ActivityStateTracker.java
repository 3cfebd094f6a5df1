package com.evrizo.mobile.android;

import android.os.SystemClock;

/**
 * Remembers when the main screen was last stopped (left the foreground).
 */
public class ActivityStateTracker {

    private static ActivityStateTracker instance;

    private long lastStopTime;

    public static synchronized ActivityStateTracker getInstance() {
        if (instance == null) {
            instance = new ActivityStateTracker();
        }
        return instance;
    }

    public void onStop() {
        lastStopTime = SystemClock.elapsedRealtime();
    }
}
