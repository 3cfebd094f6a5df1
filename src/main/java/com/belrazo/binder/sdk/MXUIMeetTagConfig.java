package com.belrazo.binder.sdk;

/**
 * The meet feature tags the organization sets on the server. Each flag is 0 (the feature is on),
 * 1 (it is off) or 2 (the local setting decides); until the organization sets a tag, every flag
 * is 2.
 */
public class MXUIMeetTagConfig {
    public static final int FLAG_ENABLED = 0;
    public static final int FLAG_DISABLED = 1;
    public static final int FLAG_LOCAL = 2;

    private static MXUIMeetTagConfig instance;
    private final RemoteMeetTagFlags remoteMeetTagFlags = new RemoteMeetTagFlags();

    public static MXUIMeetTagConfig getInstance() {
        if (instance == null) {
            instance = new MXUIMeetTagConfig();
        }
        return instance;
    }

    public RemoteMeetTagFlags getRemoteMeetTagFlags() {
        return remoteMeetTagFlags;
    }

    /** The tags, one flag each. */
    public static class RemoteMeetTagFlags {
        public int hasAudio = FLAG_LOCAL;
        public int hasVideo = FLAG_LOCAL;
        public int hasVideoForAttendee = FLAG_LOCAL;
        public int hasSharing = FLAG_LOCAL;
        public int hasSharingFiles = FLAG_LOCAL;
        public int hasAutoJoinMeet = FLAG_LOCAL;
        public int hasInviteParticipants = FLAG_LOCAL;
        public int hasInviteForAttendee = FLAG_LOCAL;
        public int attendeeJoinMeetMuted = FLAG_LOCAL;
        public int participantPanelDisabled = FLAG_LOCAL;
        public int hasUnmuteForAttendee = FLAG_LOCAL;
        public int unMuteAttendeeForHost = FLAG_LOCAL;
        public int unMuteAttendeeForPresenter = FLAG_LOCAL;
        public int enableAttendeeAnnotate = FLAG_LOCAL;
    }
}
