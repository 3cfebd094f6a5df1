package com.belrazo.binder.ui.notification;

/**
 * Names the host's service that push messages are handed to; MXRemoteNotificationService sets it
 * from the PUSH_INTENT_SERVICE_NAME extra it is started with.
 */
public class MXPushBaseIntentService {
    private static String pushIntentServiceClassName;

    public static void setPushIntentServiceClassName(String className) {
        pushIntentServiceClassName = className;
    }
}
