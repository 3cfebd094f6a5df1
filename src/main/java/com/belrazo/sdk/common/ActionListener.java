package com.belrazo.sdk.common;

import android.view.View;

/**
 * A host's handler for a user action in the embedded UI (a tap on an avatar, a share, ...); the
 * view tapped, when there is one, and the data the action is about.
 */
public interface ActionListener<T> {
    void onAction(View view, T data);
}
