package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

/**
 * A request or notice between screens, posted on BusProvider. The id names it (108 open a to-do,
 * 112 email a public link, 128 a feed changed, ...); the source is the object it is about, the
 * tag any extra object, and the arguments its values.
 */
public class ActionEvent {
    private final Object source;
    private final int id;
    private Object tag;
    private Bundle arguments;

    public ActionEvent(int id) {
        this(null, id);
    }

    public ActionEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Object getSource() {
        return source;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Null until setArguments. */
    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return "ActionEvent{id=" + id + ", source=" + source + ", tag=" + tag + "}";
    }
}
