package com.belrazo.binder.sdk;

import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

/**
 * Check the specific Environment Configure Flags for different feature.
 * A remote meet tag flag of 2 defers to the local setting; otherwise the
 * feature needs the flag to be 0 (1 disables it).
 */
public class MXUIFeatureConfig {

    /**
     * Check whether it is allowed to download the file
     *
     * @return true if it is allowed to download the file
     */
    public static boolean hasDownload() {
        return true;
    }

    /**
     * Check whether it is allowed to join meet automatically
     *
     * @return true if it is allowed to join meet automatically
     */
    public static boolean hasAutoJoinVOIP() {
        // Auto-join needs VoIP first, so any remote, capability or session rule that blocks VoIP
        // also blocks auto-join.
        if (!hasVOIP()) {
            return false;
        }

        boolean autoJoinVoIP = !Branding.getInstance().disableAutoJoinMeetAudio();
        int autoJoinVoIPFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAutoJoinMeet;
        // The session controller is looked up by the current meet ID. With no controller
        // registered, the session config is skipped and only branding and the remote flag decide.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            autoJoinVoIP = autoJoinVoIP && meetSessionController.getMeetSessionConfig().isAutoJoinVoIPEnabled();
        }
        // Flag 2 returns the local result as it is. Any value other than 0 or 2 disables the
        // feature, not just 1.
        if(autoJoinVoIPFlag == 2){
            return autoJoinVoIP;
        }else {
            return autoJoinVoIP && autoJoinVoIPFlag == 0;
        }
    }

    /**
     * Check whether it is allowed to start video automatically
     *
     * @return true if it is allowed to start video automatically
     */
    public static boolean hasAutoStartVideo() {
        if (!hasVideo()) {
            return false;
        }
        // Unlike most checks here, no session controller means false: video never starts on its
        // own without a session config.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return meetSessionController.getMeetSessionConfig().isAutoStartVideoEnabled();
        }else {
            return false;
        }
    }

    /**
     * Check whether meet recording is turned on for the session
     *
     * @return true if recording is allowed and enabled in the session config
     */
    public static boolean hasAutoRecording() {
        if (!hasMeetRecording()) {
            return false;
        }
        // Runs only after hasMeetRecording passed. With no controller this returns true, while
        // isAutoRecordingEnabled returns false in the same state.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return meetSessionController.getMeetSessionConfig().isRecordingEnabled();
        } else {
            return true;
        }
    }

    /**
     * Check whether it is allowed to start desktop sharing automatically
     *
     * @return true if it is allowed to start desktop sharing automatically
     */
    public static boolean hasAutoStartDS() {
        // Returns false whether or not screen sharing is allowed.
        if (!hasShareScreen()) {
            return false;
        }
        return false;
    }

    /**
     * Check whether it is allowed to share file automatically
     *
     * @return true if it is allowed to share file automatically
     */
    public static boolean hasAutoShareFile() {
        return false;
    }

    /**
     * Check whether it is allowed to share whiteboard automatically
     *
     * @return true if it is allowed to share whiteboard automatically
     */
    public static boolean hasAutoShareWhiteboard() {
        return false;
    }

    /**
     * Check whether it is allowed to inivite other people to join Meet/Call
     *
     * @return true if it is allowed to inivite other people to join Meet/Call
     */
    public static boolean hasInviteParticipant() {
        int inviteForAttendeeReomteFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteParticipants;
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Invites stay allowed by the session when no controller is registered.
        boolean inviteEnable = true;
        if (meetSessionController != null) {
            inviteEnable = meetSessionController.getMeetSessionConfig().isInviteParticipantEnabled();
        }
        if(inviteForAttendeeReomteFlag == 2){
            return inviteEnable;
        }else {
            return inviteForAttendeeReomteFlag == 0 && inviteEnable;
        }
    }

    /**
     * Check whether it is allowed to inivite other people to join Meet from Attendee role
     *
     * @return true if it is allowed to inivite other people to join Meet from Attendee role
     */
    public static boolean hasInviteForAttendee() {
        // Also requires hasInviteParticipant and the local inviteForAttendee flag, so it can never
        // be true when general inviting is off.
        int inviteForAttendeeReomteFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteForAttendee;
        if(inviteForAttendeeReomteFlag == 2){
            return (hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee);
        }else {
            return (hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee && inviteForAttendeeReomteFlag == 0);
        }
    }

    /**
     * Check whether it is allowed to inivite other people to join Meet by sms
     *
     * @return true if it is allowed to inivite other people to join Meet by sms
     */
    public static boolean hasInviteViaSMS() {
        // SMS invites also need a meet link, which hasMeetLink decides.
        if (!hasInviteParticipant()) {
            return false;
        }
        return hasMeetLink() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
    }

    /**
     * Check whether it is allowed that the Attendee can join meet with muted
     *
     * @return true if it is allowed that the Attendee can join meet with muted
     */
    public static boolean joinMeetWithMuted() {
        int attendeeJoinMeetmuted = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().attendeeJoinMeetMuted;
        // Only flag 0 mutes. Flag 2 does not defer to a local setting here, so it yields false.
        boolean muted = (attendeeJoinMeetmuted == 0);
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return muted && meetSessionController.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled();
        } else {
            return muted;
        }
    }

    /**
     * Check whether it is allowed to clip Meet screen
     *
     * @return true if it is allowed to clip Meet screen
     */
    public static boolean hasClipMeetScreen() {
        // Clipping defaults to allowed when there is no session controller.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return meetSessionController.getMeetSessionConfig().isClipMeetScreenEnabled();
        } else {
            return true;
        }
    }

    /**
     * Check whether it is allowed to save Meet file
     *
     * @return true if it is allowed to save Meet file
     */
    public static boolean hasSaveMeetFile() {
        return false;
    }

    /**
     * Check whether it is allowed to import file or note to one binder from another binder
     *
     * @return true if it is allowed to import file or note to one binder from another binder
     */
    public static boolean hasImportFromAnotherBinder(ChatControllerImpl chatController) {
        boolean importable = Branding.getInstance().hasCopyMoveToAnotherBinder();
        // The chat config can only narrow the branding setting. A null controller or a null config
        // leaves the branding value unchanged.
        if (chatController != null && chatController.getChatConfig() != null) {
            importable = importable && chatController.getChatConfig().isImportFromOtherChatEnabled();
        }

        return importable;
    }

    /**
     * Check whether meet ID is checked by default or not.
     */
    public static boolean hasMeetID() {
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            // Defaults to true when there is no session controller.
            return meetSessionController.getMeetSessionConfig().isMeetIDEnabled();
        } else {
            return true;
        }
    }

    /**
     * Check whether meet Link is checked by default or not.
     */
    public static boolean hasMeetLink() {
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return meetSessionController.getMeetSessionConfig().isMeetLinkEnabled();
        } else {
            // Without a session controller this falls back to the local meet flag rather than to
            // true.
            return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
        }
    }

    /**
     * Check if auto-recording is enabled or not
     */
    public static boolean isAutoRecordingEnabled() {
        if (!hasMeetRecording()) {
            return false;
        }

        // Without a session controller auto-recording is off, even when recording itself is
        // allowed.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return meetSessionController.getMeetSessionConfig().isAutoRecordingEnabled();
        } else {
            return false;
        }
    }

    /**
     * Check if add file feature is enabled or not
     */
    public static boolean isAddFilesEnable() {
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            // Defaults to true without a controller. hasShareDocument also depends on this value.
            return meetSessionController.getMeetSessionConfig().isAddFileEnabled();
        } else {
            return true;
        }
    }

    public static boolean hasAddFileMore() {
        return true;
    }

    public static boolean hasBinderDuplicationOption() {
        return true;
    }

    /**
     * Check whether participants list is allowed to display on BA
     */
    public static boolean hasParticipantsList() {
        // Uses the same 0, 1 and 2 rule as the others: 0 or 2 can show the panel despite the field
        // name. The local value is inverted, so true hides the panel.
        int participantReomteFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().participantPanelDisabled;
        boolean participantDisabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
        if(participantReomteFlag == 2){
            return !participantDisabled;
        }else {
            return participantReomteFlag == 0 && !participantDisabled;
        }
    }

    /**
     * Check whether onLine indicator is displayed on BA.
     */
    public static boolean hasOnLineIndicator() {
        return Branding.getInstance().hasOnLineIndicator();
    }

    /**
     * Check whether attendees are allowed to unmute themselves
     */
    public static boolean hasUnmuteForAttendee() {
        // Uses "!= 1" rather than the 0/2 rule, so flags 0 and 2 both allow unmuting. Only 1
        // blocks it.
        boolean unMuteAttendeeForHostEnabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasUnmuteForAttendee != 1;
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return unMuteAttendeeForHostEnabled && meetSessionController.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
        } else {
            return unMuteAttendeeForHostEnabled;
        }
    }

    /**
     * Check whether the host is allowed to unmute attendees
     */
    public static boolean hasUnMuteAttendeeForHost() {
        // Same "!= 1" rule: only remote flag 1 blocks the host from unmuting attendees.
        boolean unMuteAttendeeForHostEnabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForHost != 1;
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return unMuteAttendeeForHostEnabled && meetSessionController.getMeetSessionConfig().isUnmuteByHostEnabled();
        } else {
            return unMuteAttendeeForHostEnabled;
        }
    }

    public static boolean hasUnMuteAttendeeForPresenter() {
        // Same "!= 1" rule as the host case, checked against the presenter session setting.
        boolean unMuteAttendeeForPresenterEnabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForPresenter != 1;
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return unMuteAttendeeForPresenterEnabled && meetSessionController.getMeetSessionConfig().isUnmuteByPresenterEnabled();
        } else {
            return unMuteAttendeeForPresenterEnabled;
        }
    }

    /**
     * Check whether telephony audio is allowed in the meet
     */
    public static boolean hasTelephony() {
        // This local override blocks telephony before any capability, branding or remote flag is
        // read.
        if (Flaggr.getInstance().isEnabled(R.bool.disable_telephony)) {
            return false;
        }

        boolean has_telephony = Branding.getInstance().hasMeetTelephony();
        // Telephony and VoIP both read the hasAudio remote flag, so one remote value governs both.
        int telephonyFlags = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean allowMeetTelephony = UserCapUtil.getAllowMeetTelephony();
        if (LiveMeetManager.isMeetInProgress()) {
            // The meet owner's capability applies only while a meet is in progress. Before that,
            // only the user's own capability counts.
            allowMeetTelephony = allowMeetTelephony && UserCapUtil.getMeetOwnerAllowMeetTelephony();
        }
        allowMeetTelephony = allowMeetTelephony && has_telephony;

        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            allowMeetTelephony = allowMeetTelephony && meetSessionController.getMeetSessionConfig().isTelephonyEnabled();
        }
        if(telephonyFlags == 2){
            return allowMeetTelephony;
        }else{
            return telephonyFlags == 0 && allowMeetTelephony;
        }
    }

    /**
     * Check whether VoIP audio is allowed in the meet
     */
    public static boolean hasVOIP() {
        boolean has_voip = Branding.getInstance().hasMeetVoIP();
        // Shares the hasAudio flag with hasTelephony. Flag 1 disables both audio paths.
        int voipFlags = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean allowMeetVOIP = UserCapUtil.getAllowMeetVOIP();
        if (LiveMeetManager.isMeetInProgress()) {
            allowMeetVOIP = allowMeetVOIP && UserCapUtil.getMeetOwnerAllowMeetVOIP();
        }
        allowMeetVOIP = allowMeetVOIP && has_voip;

        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            allowMeetVOIP = allowMeetVOIP && meetSessionController.getMeetSessionConfig().isVoIPEnabled();
        }
        if(voipFlags == 2){
            return allowMeetVOIP;
        }else{
            return voipFlags == 0 && allowMeetVOIP;
        }
    }

    /**
     * Check whether video is allowed in the meet
     */
    public static boolean hasVideo() {
        boolean has_video = Branding.getInstance().hasMeetVideo();
        int videoFlags = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideo;
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // The session setting defaults to allowing video when there is no controller.
        boolean allowMeetVideoByUser = true;
        if (meetSessionController != null) {
            allowMeetVideoByUser = meetSessionController.getMeetSessionConfig().isVideoEnabled();
        }
        has_video = has_video && allowMeetVideoByUser;

        if(videoFlags == 2){
            return has_video;
        }else{
            return videoFlags == 0 && has_video;
        }
    }

    public static boolean hasVideoForAttendee() {
        if (!hasVideo()) {
            return false;
        }

        int hasVideoForAttendeeFlags = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideoForAttendee;
        // The "!= 1" rule: remote flags 0 and 2 both let attendees use video.
        boolean videoForAttendee = hasVideoForAttendeeFlags != 1;
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return videoForAttendee && meetSessionController.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();
        } else {
            return videoForAttendee;
        }
    }

    public static boolean hasAnnotateOfParticipants() {
        int attendeeAnnotateFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().enableAttendeeAnnotate;
        // The local value is used as-is: true allows participant annotation, whatever the variable
        // name says.
        boolean attendeeAnnotateDisabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
        if(attendeeAnnotateFlag == 2){
            return attendeeAnnotateDisabled;
        }else {
            return attendeeAnnotateDisabled && attendeeAnnotateFlag == 0;
        }
    }

    public static boolean hasShareScreen() {
        boolean hasScreenShareFeature = Branding.getInstance().hasScreenShare();
        int hasSharingFlags = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharing;
        // Needs both the branding feature and the local shareScreenEnabled flag before the remote
        // flag is applied.
        boolean hasScreenShare = hasScreenShareFeature && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        if(hasSharingFlags == 2){
            return hasScreenShare;
        }else {
            return hasScreenShare && hasSharingFlags == 0;
        }
    }



    public static boolean hasShareDocument() {
        int hasSharingFilesFlags = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharingFiles;
        // Also needs isAddFilesEnable, so a session that disallows adding files disables document
        // sharing even when flag 2 defers to local settings.
        boolean hasShareDocumentEnable = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
        if(hasSharingFilesFlags == 2){
            return hasShareDocumentEnable;
        }else {
            return hasShareDocumentEnable && hasSharingFilesFlags == 0;
        }
    }

    public static boolean hasMeetRecording() {
        // Recording has no remote tag flag. Only user capabilities, the owner capability during a
        // live meet, and the session config decide.
        boolean hasMeetRecordingBasedOnCap = UserCapUtil.getAllowMeetRecording();
        if (LiveMeetManager.isMeetInProgress()) {
            hasMeetRecordingBasedOnCap = hasMeetRecordingBasedOnCap && UserCapUtil.getMeetOwnerAllowMeetRecording();
        }

        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null) {
            return hasMeetRecordingBasedOnCap && meetSessionController.getMeetSessionConfig().isRecordingEnabled();
        } else {
            return hasMeetRecordingBasedOnCap;
        }
    }
}
