package com.belrazo.binder.ui.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus the embedded UI's screens and presenters talk over (ActionEvent). It is its own bus,
 * apart from EventBus.getDefault(), so the host's subscribers never see these events.
 */
public final class BusProvider {
    private static final EventBus BUS = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }
}
