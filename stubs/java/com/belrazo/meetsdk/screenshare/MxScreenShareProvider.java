// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the screen share component as the session drives it.
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ScreenShareProvider;

public interface MxScreenShareProvider extends ScreenShareProvider {
    interface OnLifeCycleEventListener {
        void onScreenShareStopped();
    }

    /** A small view of the shared screen, for the floating meet window. */
    ViewGroup createScreenShareView(Context context);
}
