package com.belrazo.binder.ui.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus between the page views and the pagers that show them (CoreEvent), kept apart from
 * BusProvider's so page taps never reach the screens' subscribers.
 */
public final class CoreBusProvider {
    private static final EventBus BUS = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    private CoreBusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }
}
