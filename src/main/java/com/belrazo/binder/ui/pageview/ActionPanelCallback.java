package com.belrazo.binder.ui.pageview;

/**
 * The screen holding an action panel: it shows the recording indicator while the panel's own
 * controls are out of sight.
 */
public interface ActionPanelCallback {
    void showRecIndicator(boolean show);
}
