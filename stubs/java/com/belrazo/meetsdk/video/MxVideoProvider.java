// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the video component as the session drives it.
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;

public interface MxVideoProvider extends VideoProvider {
    interface OnVideoLeftListener {
        void onVideoLeft(VideoProvider provider);
    }
}
