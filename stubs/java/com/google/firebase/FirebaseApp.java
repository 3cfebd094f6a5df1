// Stands in for Firebase's app registry (Google's cloud push and crash-reporting service cannot be had here):
// named apps with their options, and the messaging component each app hands out.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> APPS = new HashMap<>();
    private final String name;
    private final FirebaseOptions options;
    private final FirebaseMessaging messaging;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
        this.messaging = new FirebaseMessaging(name);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = APPS.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return app;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        // This stub looks names up and registers them exactly as given, unlike Firebase, which
        // trims surrounding whitespace from the name first.
        if (APPS.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        FirebaseApp app = new FirebaseApp(name, options);
        APPS.put(name, app);
        return app;
    }

    public <T> T get(Class<T> type) {
        return type == FirebaseMessaging.class ? type.cast(messaging) : null;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
