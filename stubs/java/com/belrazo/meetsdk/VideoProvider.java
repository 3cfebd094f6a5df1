// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the meet's video component.
package com.belrazo.meetsdk;

public interface VideoProvider {
    interface OnVideoEventListener {
        /** My own camera video started or stopped. */
        void onMyVideoStateChanged(boolean started);
    }

    CameraCapture getCameraCapture();

    void startMyVideo(ApiCallback<Void> callback);

    void stopMyVideo(ApiCallback<Void> callback);

    boolean isMyVideoStarted();
}
