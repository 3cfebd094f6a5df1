/*
 * Holds one shared set of meeting feature switches that other code reads and changes in place.
 * getInstance creates the shared object on its first call and returns that same object after that.
 * getMeetFlags always hands back the same MeetFlags object, so a change made through one caller is
 * seen by every later caller. MeetFlags is a plain set of booleans, and the values written in it
 * are the defaults. Its toString uses Guava's MoreObjects helper to print them as a name=value
 * list.
 */
package com.belrazo.binder.sdk;

import com.google.common.base.MoreObjects;

public class MXUIFeatureCustomizeConfigure {

    /**
     * Stays null until the first getInstance call creates it.
     */
    private static MXUIFeatureCustomizeConfigure instance;
    /**
     * Created along with the instance and never reassigned in this class, so a caller can keep
     * this reference and still see later edits.
     */
    private MeetFlags meetFlags = new MeetFlags();

    public static MXUIFeatureCustomizeConfigure getInstance() {
        // Only the first call creates the object; every later call skips this branch and returns
        // the stored one.
        if (instance == null) {
            instance = new MXUIFeatureCustomizeConfigure();
        }
        return instance;
    }

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    /**
     * The public fields are changed by assigning to them directly, and any flag left alone keeps
     * the default written here.
     */
    public static class MeetFlags {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;
        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean unMuteAttendeeForPresenter = false;
        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;
        public boolean meetLinkEnabled = true;
        public boolean enableAnnotateOfPartcipants = true;
        /**
         * Deprecated, but it is still set to true by default and still printed by toString.
         */
        @Deprecated
        public boolean hasParticipantsList = true;
        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;
        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean chatDisabled = false;
        public boolean participantPanelDisabled = false;
        public boolean ringCallEnabled = true;

        /**
         * Declared apart from the others but handled the same way: public, false by default, and
         * printed last by toString.
         */
        public boolean hideMeetID = false;

        @Override
        public String toString() {
            // Prints all 28 fields, the private ones included, in an order that differs from the
            // declarations (unMuteAttendeeForPresenter comes after unMuteAttendeeForHostEnabled),
            // giving output such as MeetFlags{telephonyEnabled=true, voiceIPEnabled=true, ...}.
            return MoreObjects.toStringHelper(this)
                    .add("telephonyEnabled", telephonyEnabled)
                    .add("voiceIPEnabled", voiceIPEnabled)
                    .add("videoEnabled", videoEnabled)
                    .add("shareScreenEnabled", shareScreenEnabled)
                    .add("shareDocumentEnabled", shareDocumentEnabled)
                    .add("meetRecordingEnabled", meetRecordingEnabled)
                    .add("scheduleMeetEnabled", scheduleMeetEnabled)
                    .add("autoJoinVOIP", autoJoinVOIP)
                    .add("autoStartVideo", autoStartVideo)
                    .add("inviteParticipants", inviteParticipants)
                    .add("inviteForAttendee", inviteForAttendee)
                    .add("inviteViaSMS", inviteViaSMS)
                    .add("inviteViaEmail", inviteViaEmail)
                    .add("meetLinkEnabled", meetLinkEnabled)
                    .add("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants)
                    .add("hasParticipantsList", hasParticipantsList)
                    .add("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                    .add("hasUnmuteForAttendee", hasUnmuteForAttendee)
                    .add("hasVideoForAttendee", hasVideoForAttendee)
                    .add("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled)
                    .add("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                    .add("supportMeetFloatMode", supportMeetFloatMode)
                    .add("clipMeetScreenEnabled", clipMeetScreenEnabled)
                    .add("saveMeetFileEnabled", saveMeetFileEnabled)
                    .add("chatDisabled", chatDisabled)
                    .add("participantPanelDisabled", participantPanelDisabled)
                    .add("ringCallEnabled", ringCallEnabled)
                    .add("hideMeetID", hideMeetID)
                    .toString();
        }
    }
}
