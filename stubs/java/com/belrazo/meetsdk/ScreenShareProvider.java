// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the meet's screen share component.
package com.belrazo.meetsdk;

import androidx.fragment.app.Fragment;

public interface ScreenShareProvider {
    interface OnScreenShareEventListener {
        /** Sharing started, paused, resumed or stopped. */
        void onScreenShareStateChanged(boolean sharing, boolean paused);
    }

    /** The fragment that shows the shared screen. */
    Fragment createScreenShareFragment();

    void pauseShare(ApiCallback<Void> callback);

    void resumeShare(ApiCallback<Void> callback);

    void quitShare(ApiCallback<Void> callback);

    boolean isPaused();
}
