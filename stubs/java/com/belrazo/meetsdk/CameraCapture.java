// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the camera a video is taken from.
package com.belrazo.meetsdk;

public interface CameraCapture {
    enum VideoCaptureSource {
        Front,
        Back
    }

    VideoCaptureSource getCaptureSource();

    void setCaptureSource(VideoCaptureSource source);
}
