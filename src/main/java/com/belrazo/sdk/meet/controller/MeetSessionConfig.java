/*
 * A plain holder of switches for the meet screen: each field starts at the value given where it is
 * declared, and the getters hand back whatever was last stored, with no checks between flags.
 * MeetSessionControllerImpl starts with a fresh instance until the host app replaces it through
 * setMeetSessionConfig, so later changes to a config already handed over act through that same
 * object.
 */
package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

/**
 * What the host app lets the meet screen offer. Everything is on unless told otherwise, except
 * automatic audio, video, recording and sharing of the host's location.
 */
public class MeetSessionConfig {
    /**
     * Each flag's default comes only from its initializer; there is no constructor, so new
     * MeetSessionConfig() yields exactly these values.
     */
    private boolean telephonyEnabled = true;
    private boolean voIPEnabled = true;
    private boolean videoEnabled = true;
    /**
     * Starts false, like the other auto flags below; turning voIPEnabled on leaves this one
     * unchanged.
     */
    private boolean autoJoinVoIPEnabled = false;
    private boolean autoStartVideoEnabled = false;
    private boolean inviteParticipantEnabled = true;
    private boolean meetLinkEnabled = true;
    private boolean meetIDEnabled = true;
    private boolean annotationEnabled = true;
    private boolean chatEnabled = true;
    /**
     * recordingEnabled and autoRecordingEnabled are kept apart: the first starts true, the second
     * false, and nothing here ties one to the other.
     */
    private boolean recordingEnabled = true;
    private boolean autoRecordingEnabled = false;
    private boolean addFileEnabled = true;
    private boolean clipMeetScreenEnabled = true;
    private boolean minimizeViewEnabled = true;
    /**
     * Also starts false, next to the camera and unmute flags that follow, which all start true.
     */
    private boolean attendeeJoinVoIPMutedEnabled = false;
    private boolean activateCameraByAttendeeEnabled = true;
    /**
     * The three unmute flags are stored separately; each getter reports only its own field.
     */
    private boolean unmuteByAttendeeEnabled = true;
    private boolean unmuteByHostEnabled = true;
    private boolean unmuteByPresenterEnabled = true;
    private boolean autoShareHostLocation = false;
    /**
     * Starts null, which getExtraAddFileEntries passes on as meaning no extra entries.
     */
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;

    /**
     * Getters read the field on each call, so a later setter call shows in the next read.
     */
    public boolean isTelephonyEnabled() {
        return telephonyEnabled;
    }

    public void setTelephonyEnabled(boolean telephonyEnabled) {
        this.telephonyEnabled = telephonyEnabled;
    }

    public boolean isVoIPEnabled() {
        return voIPEnabled;
    }

    public void setVoIPEnabled(boolean voIPEnabled) {
        this.voIPEnabled = voIPEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isAutoJoinVoIPEnabled() {
        return autoJoinVoIPEnabled;
    }

    public void setAutoJoinVoIPEnabled(boolean autoJoinVoIPEnabled) {
        this.autoJoinVoIPEnabled = autoJoinVoIPEnabled;
    }

    public boolean isAutoStartVideoEnabled() {
        return autoStartVideoEnabled;
    }

    public boolean isInviteParticipantEnabled() {
        return inviteParticipantEnabled;
    }

    public void setInviteParticipantEnabled(boolean inviteParticipantEnabled) {
        this.inviteParticipantEnabled = inviteParticipantEnabled;
    }

    public boolean isMeetLinkEnabled() {
        return meetLinkEnabled;
    }

    public void setMeetLinkEnabled(boolean meetLinkEnabled) {
        this.meetLinkEnabled = meetLinkEnabled;
    }

    public boolean isMeetIDEnabled() {
        return meetIDEnabled;
    }

    public void setMeetIDEnabled(boolean meetIDEnabled) {
        this.meetIDEnabled = meetIDEnabled;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
        this.annotationEnabled = annotationEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return clipMeetScreenEnabled;
    }

    public boolean isMinimizeViewEnabled() {
        return minimizeViewEnabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return attendeeJoinVoIPMutedEnabled;
    }

    public boolean isActivateCameraByAttendeeEnabled() {
        return activateCameraByAttendeeEnabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return unmuteByAttendeeEnabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return unmuteByHostEnabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return unmuteByPresenterEnabled;
    }

    public boolean isAutoShareHostLocation() {
        return autoShareHostLocation;
    }

    /** Extra entries of the add-file menu; null for none. */
    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        // The stored list itself is returned, not a copy, so changes a caller makes to it show in
        // this config.
        return extraAddFileEntries;
    }
}
