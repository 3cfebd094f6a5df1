package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether any activity of the app is on screen, by counting the activities between their
 * onStart and onStop, and which one was resumed last. init registers the one instance with the
 * application once.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground sInstance;

    private int startedActivities;
    private WeakReference<Activity> resumedActivity;
    /** The live activities, oldest first. */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    /** The activity resumed last, or null when it went away; null before init. */
    public static Activity getResumedActivity() {
        Foreground fg = sInstance;
        return fg == null || fg.resumedActivity == null ? null : fg.resumedActivity.get();
    }

    /** The live activities from the oldest to the newest; empty before init. */
    public static List<Activity> getActivities() {
        List<Activity> result = new ArrayList<>();
        Foreground fg = sInstance;
        if (fg != null) {
            for (WeakReference<Activity> ref : fg.activities) {
                Activity a = ref.get();
                if (a != null) {
                    result.add(a);
                }
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }
    }
}
