package com.belrazo.binder.ui.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The bus the embedded UI's screens and presenters talk over (ActionEvent). It is its own bus,
 * apart from EventBus.getDefault(), so the host's subscribers never see these events.
 */
public final class BusProvider {
    private static final EventBus BUS = new EventBus() {
        /** Screens register whether or not they subscribe (ChatFragment has no @Subscribe method). */
        @Override
        public void register(Object subscriber) {
            try {
                super.register(subscriber);
            } catch (EventBusException noSubscriberMethods) {
                // nothing of it to call
            }
        }
    };

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }
}
