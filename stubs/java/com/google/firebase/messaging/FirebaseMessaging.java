// Stands in for Firebase Cloud Messaging's client (Google's push service cannot be had here): each app gets a
// registration token of its own, made on this device. Pushes reach the app's FirebaseMessagingService when
// they are handed to it (see RemoteMessage), as the push service would deliver them.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging DEFAULT = new FirebaseMessaging("[DEFAULT]");
    private final String token;
    private boolean autoInitEnabled;

    public FirebaseMessaging(String appName) {
        token = appName + ":" + UUID.randomUUID();
    }

    public static FirebaseMessaging getInstance() {
        return DEFAULT;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
