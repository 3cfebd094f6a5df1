package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.List;
import java.util.Map;

/**
 * One meet session: starts or joins the meet, follows its roster and state, and carries out the
 * host's and participants' requests. Call init first.
 */
public interface LiveSessionInteractor {
    interface OnLiveSessionEventListener {
        /** The meet is started or joined; the key identifies it. */
        void onSessionReady(String sessionKey);

        /** The meet's details changed (the first call follows onSessionReady). */
        void onSessionUpdated();

        /** The meet was ended, here or by the host elsewhere. */
        void onSessionEnded();

        void onSessionExpired();

        void onSessionDisconnected();

        void onSessionReconnected();

        void onSessionReconnectingTimeout();

        void onSessionLockStateChange();

        void onSessionRecordStateChanged(int recordState);

        void onSessionTimeElapsed(long timeInSeconds);
    }

    interface OnSessionRosterEventsListener {
        void onRosterEnter(Participant roster);

        void onRosterUpdate(Participant roster);

        void onRosterLeft(Participant roster);

        void onHostChanged();

        void onPresenterChanged();
    }

    interface ComponentStatusListener {
        void onComponentStarted(MxSession.ComponentType type);

        void onComponentStopped(MxSession.ComponentType type);
    }

    void init(MxBinderSdk binderSdk, OnLiveSessionEventListener sessionListener,
            OnSessionRosterEventsListener rosterListener);

    void setOnComponentStatusListener(ComponentStatusListener listener);

    void cleanup();

    /** Starts a meet: a new one, or in config.meetBinderId's binder. Completes with the session key. */
    void startMeet(MxSessionProvider.MxSessionConfig config, Interactor.Callback<String> callback);

    /** Joins the meet with the session key; completes with the key. */
    void joinMeet(String sessionKey, String username, Interactor.Callback<String> callback);

    void leaveMeet(Interactor.Callback<Boolean> callback);

    /** Ends the meet for everyone; host only. */
    void endMeet(Interactor.Callback<Boolean> callback);

    void lockMeet(Interactor.Callback<Void> callback);

    void unlockMeet(Interactor.Callback<Void> callback);

    /** Takes the host role back; the meet's owner only. */
    void reclaimHost(Interactor.Callback<Boolean> callback);

    void setHostTo(Participant participant, Interactor.Callback<Boolean> callback);

    void setPresenterTo(Participant participant, Interactor.Callback<Boolean> callback);

    void expelUser(SessionRoster roster, Interactor.Callback<Void> callback);

    /** Completes when both rosters are the same user, fails with 409 otherwise. */
    void sameUser(SessionRoster presenter, SessionRoster host, Interactor.Callback<Void> callback);

    /** Invites people by email (users with that email join as themselves). */
    void inviteToMeet(List<String> peopleEmails, List<String> resourceEmails, List<String> phones,
            List<String> docs, Map<String, List<String>> memos, String message, Interactor.Callback<Void> callback);

    void fetchRecordingUrl(Interactor.Callback<String> callback);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    void postServerLog(String tag, String message);

    String getBinderId();

    String getSessionKey();

    String getSessionTopic();

    BinderObject getBinderObject();

    UserBinder getUserBinder();

    Participant getMyRoster();

    Participant getHostRoster();

    Participant getPresenter();

    /** Participants who joined and have not left. */
    List<Participant> getParticipants();

    List<SessionRoster> getLeftRosters();

    Participant getParticipantBySSRC(long ssrc);

    List<BinderFile> getAllFiles();

    List<EntityBase> getAllPages();

    BinderPage getSharingPage();

    /** The MxSessionProvider.MxRecordingStatus value. */
    int getRecordingState();

    boolean isHost();

    boolean isPresenter();

    /** Anyone may share, not only the presenter. */
    boolean isFlexible();

    boolean isMeetLocked();

    boolean isAudioConfReady();

    boolean isVideoConfReady();

    boolean isScreenShareConfReady();

    boolean isAudioStarted();

    boolean isVideoStarted();

    boolean isOtherVideoStarted();

    boolean isScreenShareStarted();

    boolean isFileShareStarted();

    boolean isChatStarted();
}
