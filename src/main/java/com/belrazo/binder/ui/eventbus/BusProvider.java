package com.belrazo.binder.ui.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * The bus the embedded UI's screens and presenters talk over (ActionEvent). It is its own bus,
 * apart from EventBus.getDefault(), so the host's subscribers never see these events.
 */
public final class BusProvider {
    private static final EventBus BUS = new EventBus() {
        /**
         * Screens and services register whether or not they subscribe (ChatFragment, MeetService
         * and SelectFolderPresenterImpl have no @Subscribe method): such an object has nothing to
         * be called on and is not registered. Any other registration error stands.
         */
        @Override
        public void register(Object subscriber) {
            if (hasSubscribeMethods(subscriber.getClass())) {
                super.register(subscriber);
            }
        }

        /** Those objects were never registered, so there is nothing to take off. */
        @Override
        public synchronized void unregister(Object subscriber) {
            if (hasSubscribeMethods(subscriber.getClass())) {
                super.unregister(subscriber);
            }
        }
    };

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }

    /** Whether the class or one of its own (not platform) superclasses declares a @Subscribe method. */
    private static boolean hasSubscribeMethods(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                    || name.startsWith("androidx.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
