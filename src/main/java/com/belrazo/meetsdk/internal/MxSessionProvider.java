/*
 * Declares the session contract used beside MxSession: a recording status enum mapped to stored
 * ints, two join configurations where the deprecated SessionConfig converts into MxSessionConfig,
 * two listener interfaces for session end and host or presenter changes, and the queries and
 * commands on roles, files, conference readiness and recording. Both joinSession overloads report
 * through an ApiCallback<String> and an OnSessionEventListener, and listeners are handed over
 * through the three setters.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;

import java.util.List;
import java.util.Map;

/**
 * What the app's meet layer sees of a session beyond MxSession: joining by config, roles,
 * recording, the meet's binder and files, and the session's lifecycle listeners.
 * MxSessionCoreImpl implements it.
 */
public interface MxSessionProvider {
    /** Recording state as the meet binder stores it (SET_RECORDING_STATE). */
    enum MxRecordingStatus {
        /**
         * The stored values step by ten; valueOf(int) matches on them exactly, so any value not
         * listed here falls back to STOPPED.
         */
        STOPPED(0),
        STARTED(10),
        PAUSED(20),
        RESUMED(30);

        private final int value;

        MxRecordingStatus(int value) {
            this.value = value;
        }

        /**
         * Gives the stored int, e.g. RESUMED.value() is 30, the inverse of valueOf(int) for the
         * four listed constants.
         */
        public int value() {
            return value;
        }

        /** The status with the stored value; STOPPED for any other value. */
        public static MxRecordingStatus valueOf(int value) {
            // Linear scan over the four constants: valueOf(20) returns PAUSED, while valueOf(15)
            // or a negative value finds no match and returns STOPPED. This int overload sits
            // beside the enum's implicit valueOf(String).
            for (MxRecordingStatus s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return STOPPED;
        }
    }

    /** The older join configuration. */
    @Deprecated
    class SessionConfig {
        public String sessionId;
        public String username;
        public String topic;
    }

    /**
     * How to join: an empty sessionId starts a new meet (topic, in meetBinderId's binder when
     * set; isUCCall or isAudioCall for a call, announced in originalBinderId's binder when set),
     * any other joins that meet as username.
     */
    class MxSessionConfig {
        public String sessionId;
        public String username;
        public String topic;
        public String meetBinderId;
        public String originalBinderId;
        public boolean isUCCall;
        public boolean isAudioCall;
        public boolean autoRecordEnabled;

        public MxSessionConfig() {
        }

        /**
         * The suppression is needed because the parameter type SessionConfig is marked deprecated.
         */
        @SuppressWarnings("deprecation")
        public MxSessionConfig(SessionConfig config) {
            // Only sessionId, username and topic carry over; meetBinderId and originalBinderId
            // stay null and isUCCall, isAudioCall and autoRecordEnabled stay false in a converted
            // config.
            sessionId = config.sessionId;
            username = config.username;
            topic = config.topic;
        }
    }

    /**
     * onSessionEndFailed hands over a MxSession.GhostSession together with the error code and
     * message of the failed end.
     */
    interface OnLifeCycleEventListener {
        void onSessionEnded();

        void onSessionEndFailed(MxSession.GhostSession ghostSession, int errorCode, String message);
    }

    interface OnRosterRoleChangedListener {
        void onHostChanged();

        void onPresenterChanged();
    }

    /**
     * Overload kept for the deprecated SessionConfig; the annotation silences the warning its
     * parameter type raises.
     */
    @SuppressWarnings("deprecation")
    void joinSession(SessionConfig config, ApiCallback<String> callback, MxSession.OnSessionEventListener listener);

    void joinSession(MxSessionConfig config, ApiCallback<String> callback, MxSession.OnSessionEventListener listener);

    void setSessionValid(boolean valid);

    void cleanup();

    LiveSessionInteractor getLiveSessionInteractor();

    void setMxSessionEventListener(MxSessionEventListener listener);

    void setOnLifeCycleEventListener(OnLifeCycleEventListener listener);

    void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener);

    void postServerLog(String tag, String message);

    String getSessionTopic();

    BinderObject getBinderObject();

    UserBinder getUserBinder();

    List<BinderFile> getAllFiles();

    List<EntityBase> getAllPages();

    BinderPage getSharingPage();

    boolean hasFilesToSave();

    boolean isHost();

    boolean isAttendee();

    boolean isPresenter();

    boolean isFlexible();

    SessionRoster getPresenter();

    void setHostTo(Participant participant);

    void setPresenterTo(Participant participant);

    void reclaimHost(ApiCallback<Void> callback);

    void IsSameUser(SessionRoster presenter, SessionRoster host, Interactor.Callback<Void> callback);

    /**
     * Invitees come as separate lists of people emails, resource emails, phone numbers and docs;
     * memos maps a string key to a list of strings, and message is one text for all.
     */
    void inviteToMeet(List<String> peopleEmails, List<String> resourceEmails, List<String> phones, List<String> docs,
            Map<String, List<String>> memos, String message, ApiCallback<Void> callback);

    boolean isAudioConfReady();

    boolean isVideoConfReady();

    boolean isScreenShareConfReady();

    boolean isOtherVideoStarted();

    boolean isScreenSharing();

    boolean isFilePresenting();

    MxFilePresentingProvider getFilePresentingProvider();

    Bitmap getMonitorBitmap();

    MxRecordingStatus getMxRecordingStatus();

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);
}
