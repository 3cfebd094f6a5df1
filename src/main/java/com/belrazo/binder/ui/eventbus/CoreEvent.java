package com.belrazo.binder.ui.eventbus;

import android.view.MotionEvent;

/**
 * A touch on a page view, posted on CoreBusProvider. The id says what happened (501 is a single
 * tap); the motion event is a copy, so it stays valid after the view recycles its own.
 */
public class CoreEvent {
    private final Object source;
    private final int id;
    private final MotionEvent motionEvent;

    private CoreEvent(Object source, int id, MotionEvent motionEvent) {
        this.source = source;
        this.id = id;
        this.motionEvent = motionEvent;
    }

    public static CoreEvent obtain(Object source, int id, MotionEvent motionEvent) {
        return new CoreEvent(source, id, motionEvent != null ? MotionEvent.obtain(motionEvent) : null);
    }

    public Object getSource() {
        return source;
    }

    public int getId() {
        return id;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
