package com.belrazo.binder.ui.pageview.annotation.tools;

/**
 * One annotation tool of the action panel: its id (0 pen ... 11 pointer), whether it is offered,
 * and the id of the panel button that picks it (set by the panel).
 */
public class ToolEntry {
    private final int id;
    private final boolean active;
    private int viewId = -1;

    public ToolEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
