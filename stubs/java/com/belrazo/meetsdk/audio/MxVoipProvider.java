// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the VoIP component as the session drives it.
package com.belrazo.meetsdk.audio;

import com.belrazo.audio.AudioRoster;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

public interface MxVoipProvider extends VoipProvider {
    interface OnVoipLeftListener {
        void onVoipLeft(VoipProvider provider);
    }

    /** Audio channel members, matched to session rosters by SSRC. */
    interface OnVoipRosterEventListener {
        void onVoipRostersLeft(List<AudioRoster> rosters);

        void onVoipRostersUpdated(List<AudioRoster> rosters);
    }

    class VoipConfig {
        public boolean isMuted;
    }
}
