package com.belrazo.binder.ui.annotation.pageview.layer.callback;

/**
 * The layer a drawer that moves elements reports to. The drawers here move their element
 * themselves and report nothing yet.
 */
public interface MovableCallback {
}
