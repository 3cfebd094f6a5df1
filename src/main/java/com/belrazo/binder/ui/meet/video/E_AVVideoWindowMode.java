package com.belrazo.binder.ui.meet.video;

/**
 * How the meet's video window shows: full in its container, or small in the floating meet window.
 */
public enum E_AVVideoWindowMode {
    kAVVideoWindowModeNormal,
    kAVVideoWindowModeFloat
}
