package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu;

/**
 * Fills the swipe menu of a row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
