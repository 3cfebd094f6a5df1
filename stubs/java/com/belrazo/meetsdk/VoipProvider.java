// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the meet's VoIP audio component.
package com.belrazo.meetsdk;

public interface VoipProvider {
    enum VoipQuality {
        Good,
        Bad
    }

    interface OnVoipEventListener {
        /** My own microphone was muted or unmuted, by me or by the host. */
        void onVoipMuteStateChanged(boolean muted);
    }

    void muteSelf(ApiCallback<Void> callback);

    void unmuteSelf(ApiCallback<Void> callback);

    boolean isMuted();

    /** Link quality of a participant's audio. */
    VoipQuality getQuality(String participantId);
}
