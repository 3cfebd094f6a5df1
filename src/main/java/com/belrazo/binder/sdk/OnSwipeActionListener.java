package com.belrazo.binder.sdk;

/**
 * Hears a horizontal swipe across a conversation screen; direction is the swipe's direction
 * (e.g. a Gravity constant such as Gravity.LEFT).
 */
public interface OnSwipeActionListener {
    void onSwipe(int direction);
}
