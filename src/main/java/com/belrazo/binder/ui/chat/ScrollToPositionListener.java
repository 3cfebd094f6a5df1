package com.belrazo.binder.ui.chat;

import android.view.ViewTreeObserver;

/**
 * Scrolls the chat list to a row once the list has laid out its new rows, then removes itself.
 */
class ScrollToPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ChatFragment fragment;
    private final int position;

    ScrollToPositionListener(ChatFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.listView == null) {
            return;
        }
        fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.listView.setSelection(position);
    }
}
