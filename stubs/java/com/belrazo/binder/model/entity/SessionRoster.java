// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a participant of a meet.
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.meetsdk.Participant;

/**
 * A "roster" item of a meet binder: a user (user_id) or an invited email, its invitation state,
 * roles (is_host, is_presenter) and audio state: in_voip with is_voip_muted, in_telephony with
 * is_telephony_muted. ssrc identifies its audio stream.
 */
public class SessionRoster extends UserObject implements Participant {
    public enum InviteState {
        WAIT_FOR_RESPONSE,
        NO_RESPONSE,
        JOINED,
        LEFT
    }

    /** Set by the session from the audio component; null reads the stored state. */
    private VoipStatus audioComponentStatus;
    private boolean audioComponentStatusSet;

    public SessionRoster() {
    }

    @Override
    public String getParticipantId() {
        return getId();
    }

    public InviteState getInvitedState() {
        String state = str("invited_state");
        return state == null ? InviteState.NO_RESPONSE : InviteState.valueOf(state);
    }

    public Constants.WaitingStatus getWaitingStatus() {
        return bool("is_waiting") ? Constants.WaitingStatus.pending : Constants.WaitingStatus.none;
    }

    public boolean isHost() {
        return bool("is_host");
    }

    public boolean isPresenter() {
        return bool("is_presenter");
    }

    /** A whole team invited to the meet. */
    public boolean isTeamRoster() {
        return str("team_id") != null;
    }

    public long getSsrc() {
        return num("ssrc");
    }

    /** The number that identifies this participant when dialing in by telephone. */
    public long getParticipantNum() {
        return num("participant_num");
    }

    public String getTimeZone() {
        return userStr("timezone");
    }

    public String getAvatar() {
        return getPicture();
    }

    public String getAvatar2x() {
        return getPicture2x();
    }

    public boolean isInVoipChannel() {
        return bool("in_voip");
    }

    public boolean isVoipMuted() {
        return bool("is_voip_muted");
    }

    public boolean isInTelephonyChannel() {
        return bool("in_telephony");
    }

    public boolean isTelephonyMuted() {
        return bool("is_telephony_muted");
    }

    /** The session sets what the audio component reports for this roster; null clears it. */
    public void updateAudioComponentStatus(VoipStatus status) {
        audioComponentStatus = status;
        audioComponentStatusSet = true;
    }

    @Override
    public VoipStatus getVoipStatus() {
        if (audioComponentStatusSet) {
            return audioComponentStatus != null ? audioComponentStatus : VoipStatus.None;
        }
        if (!isInVoipChannel()) {
            return VoipStatus.None;
        }
        return isVoipMuted() ? VoipStatus.Mute : VoipStatus.Unmute;
    }

    @Override
    public CallInStatus getCallInStatus() {
        if (!isInTelephonyChannel()) {
            return CallInStatus.None;
        }
        return isTelephonyMuted() ? CallInStatus.Mute : CallInStatus.Unmute;
    }
}
