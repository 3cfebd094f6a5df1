package com.belrazo.sdk.common.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the host's controllers wait for the screens that open later: a controller registers
 * itself under the id of the binder (or meet) it is for and a kind ("ChatController",
 * "MeetSessionController"), and the screen of that binder looks it up.
 */
public final class ActionListenerManager {
    private static final ActionListenerManager INSTANCE = new ActionListenerManager();

    private final Map<String, Object> objects = new HashMap<>();

    private ActionListenerManager() {
    }

    public static ActionListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putObject(String id, String kind, Object object) {
        objects.put(key(id, kind), object);
    }

    /** Null when nothing is registered under the id and kind. */
    public synchronized Object getObject(String id, String kind) {
        return objects.get(key(id, kind));
    }

    public synchronized void removeObject(String id, String kind) {
        objects.remove(key(id, kind));
    }

    private static String key(String id, String kind) {
        return kind + "/" + id;
    }
}
