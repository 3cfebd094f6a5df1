package com.belrazo.binder.ui.pageview.widget;

/**
 * Hears the time of a page recording as it runs.
 */
public interface OnRecordStatusListener {
    /** The recording has run this many seconds. */
    void onRecordTimeTick(int seconds);
}
