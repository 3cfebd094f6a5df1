/*
 * Keeps the app's single live meet and everything joined to it. A start or join passes
 * checkMeetPreconditions, creates a session in openSession, and records its key and config in
 * onSessionOpened, which also joins the chat; joinAutoComponents then joins audio and camera video
 * as the flags from setMeetFlags ask. Component joins run one after another on the worker thread,
 * and their results come back on the main thread through mainThread; the chat, audio, video and
 * file-presenting results are dropped when the session has changed meanwhile. Session and
 * component callbacks become posts on MxMeetBusProvider, and closeSession resets every per-meet
 * field so the next meet starts from nothing.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionEventListener;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProviderImp;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import call.CallManager;
import call.CallSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one live meet of the app. It starts or joins the meet session (MxSessionManager), joins its
 * components on demand (chat, VoIP audio, video, screen share, file presenting), keeps the audio
 * routing and the proximity wake lock while audio runs, and posts everything that happens in the
 * session on MxMeetBusProvider. Only one meet runs at a time: a new start or join is refused while
 * one is in progress.
 */
public class LiveMeetManager implements MxSession.OnSessionEventListener, MxSessionEventListener,
        MxSessionProvider.OnLifeCycleEventListener, MxSessionProvider.OnRosterRoleChangedListener,
        VoipProvider.OnVoipEventListener, VideoProvider.OnVideoEventListener,
        ScreenShareProvider.OnScreenShareEventListener, FilePresentingProvider.OnFilePresentingEventListener,
        ChatProvider.OnChatEventListener {
    /**
     * Serves as the local log tag, as the tag of the lines sent to the server log in postMeetLog,
     * and as the name of the proximity wake lock.
     */
    private static final String TAG = "LiveMeetManager";
    /**
     * Name of the private SharedPreferences file that readLastCallInData and writeLastCallInData
     * share; the two keys below are its only entries used here.
     */
    private static final String PREFS = "live_meet";
    private static final String KEY_CALLIN_LOCATION = "last_callin_location";
    private static final String KEY_CALLIN_NUMBER = "last_callin_number";

    /**
     * Created eagerly when the class loads; the static helpers isMeetInProgress and postMeetLog
     * read this instance's fields directly, so there is no second manager they could speak for.
     */
    private static final LiveMeetManager INSTANCE = new LiveMeetManager();

    /** Told how starting a meet went; meetId is the id others join it with. */
    public interface OnMeetStartCallback {
        /**
         * Called on the main thread once the session has opened; by then meetId and sessionConfig
         * are set, so isMeetInProgress is already true inside this call. The invitation to the
         * invitees has been sent but not answered yet.
         */
        void onMeetStarted(String meetId);

        /**
         * errCode is -1, with the in-progress text as message, when another meet blocks the start;
         * otherwise it carries the session error's code and message, and the half-opened session
         * has already been closed.
         */
        void onMeetStartFailed(int errCode, String errMsg);
    }

    /** Told how joining a meet went. */
    public interface OnMeetJoinCallback {
        /**
         * Called on the main thread with the key returned by joinSession, unless my roster is
         * still pending, in which case onPersonalRoomJoined(WAITING) is called instead of this.
         */
        void onMeetJoined(String meetId);

        /**
         * Same codes as onMeetStartFailed: -1 with the in-progress text when a meet already runs,
         * otherwise the session error after closeSession has run.
         */
        void onMeetJoinFailed(int errCode, String errMsg);

        /** The meet is a personal room that lets me in only once its host admits me. */
        void onPersonalRoomJoined(RoomStatus status);
    }

    /** Told how the audio that the meet flags ask for was joined after start or join. */
    public interface OnAudioAutoJoinCallback {
        /**
         * Called on the main thread after joinVoip stored the provider, started the audio routing
         * and posted AudioEvent 1794.
         */
        void onAudioAutoJoined();

        /**
         * Called on the main thread after joinVoip posted AudioEvent 1795 with the same error in
         * param1.
         */
        void onAudioAutoJoinFailed(SessionError error);
    }

    /** Where I stand in a personal room I joined. */
    public enum RoomStatus {
        /** In the waiting room until the host admits me. */
        WAITING,
        /** Admitted. */
        ADMITTED
    }

    /**
     * Every wrapped callback and every server response handled here is reposted through this
     * handler, so screens receive results on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The session's component joins must not run on the main thread; they run here in order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Non-null from openSession until closeSession. Each asynchronous component result compares
     * the session it started with against this field, so an answer that arrives after the meet was
     * closed or replaced is not stored.
     */
    private MxSessionCoreImpl session;
    /**
     * Set in onSessionOpened; switchCallToMeet clears its call flags in place, and closeSession
     * drops it.
     */
    private MxSessionProvider.MxSessionConfig sessionConfig;
    /**
     * The key reported by joinSession. Between openSession and onSessionOpened the session exists
     * but this is still null, so isMeetInProgress is false then; checkMeetPreconditions also tests
     * session itself to refuse a second start in that window.
     */
    private String meetId;
    /**
     * True when the meet was opened as an audio call or a UC call; isInCall combines it with
     * isMeetInProgress.
     */
    private boolean joinedAsCall;

    /**
     * Set by setMeetFlags before a start or join, read once by joinAutoComponents, and reset to
     * false by closeSession, so every meet needs its flags set again.
     */
    private boolean autoJoinAudio;
    private boolean autoStartVideo;

    /**
     * The component providers stay null until their join succeeds; the getters and isAudioStarted,
     * isVideoSessionJoined and similar checks rely on that null meaning not joined.
     */
    private VoipProvider voipProvider;
    private VideoProvider videoProvider;
    private MxScreenShareProvider screenShareProvider;
    private MxFilePresentingProvider filePresentingProvider;
    private ChatProvider chatProvider;
    /**
     * Created by startAudio on the first successful VoIP join and stopped and dropped by
     * stopAudio.
     */
    private MXAudioManager audioManager;
    /**
     * Made fresh in each successful joinVideo and dropped by leaveVideo and closeSession.
     */
    private MXMainScreenView videoScreenView;

    /**
     * Counts chat messages not sent by me since the meet opened or since resetUnreadMessageCount.
     */
    private int unreadMessageCount;
    /**
     * Milliseconds since the epoch; 0 means not known yet, which lets onSessionOpened and
     * onSessionTimeElapsed fill it in and closeSession clear it.
     */
    private long meetStartedTimestamp;
    /**
     * Gates the proximity wake lock: toggleAutoScreenOff(true) acquires it only while this is
     * true.
     */
    private boolean meetUIActive;
    private boolean screenShareHidden;
    /**
     * Lets stopMeetService send the end intent once per startMeetService, and not at all when the
     * service was never started.
     */
    private boolean meetServiceStarted;
    /**
     * Created lazily by initWakeLock and left null when the device does not support the proximity
     * level.
     */
    private PowerManager.WakeLock proximityWakeLock;

    /**
     * Private so that INSTANCE stays the only manager.
     */
    private LiveMeetManager() {
    }

    public static LiveMeetManager getInst() {
        return INSTANCE;
    }

    /** Whether a meet has been started or joined here and is not over yet. */
    public static boolean isMeetInProgress() {
        // Needs both fields: a session without a key is still opening, and a key cannot outlive
        // the session because closeSession clears both.
        return INSTANCE.session != null && INSTANCE.meetId != null;
    }

    /** A line for the meet's server log, and the local log. */
    public static void postMeetLog(String message) {
        // The local log line is written with or without a meet; the server copy goes out only
        // while a session exists.
        Log.i(TAG, message);
        if (INSTANCE.session != null) {
            INSTANCE.session.postServerLog(TAG, message);
        }
    }

    /** The dial-in location and number used last: {location, number}, or null before the first dial-in. */
    public static String[] readLastCallInData(Context context) {
        // The number decides whether anything was saved; the location is returned as stored and
        // may be null even when the number is present.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String number = prefs.getString(KEY_CALLIN_NUMBER, null);
        if (number == null) {
            return null;
        }
        return new String[]{prefs.getString(KEY_CALLIN_LOCATION, null), number};
    }

    /**
     * Both keys are written in one edit; apply commits asynchronously, so a read right after sees
     * the new values from memory.
     */
    public static void writeLastCallInData(Context context, String location, String number) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CALLIN_LOCATION, location)
                .putString(KEY_CALLIN_NUMBER, number)
                .apply();
    }

    // ---- starting and joining ----

    /**
     * Why a meet cannot be started or joined now (a meet is already in progress), or null when it
     * can. With a context the reason is also shown.
     */
    public String checkMeetPreconditions(Context context) {
        // Refuses while a meet runs and also while a session is still opening, so two quick starts
        // cannot both open a session.
        String reason = null;
        if (isMeetInProgress() || session != null) {
            reason = ApplicationDelegate.getString(R.string.Meet_In_Progress);
        }
        // Only callers that pass a context get the toast; the start and join paths pass null and
        // report the reason through their callbacks instead.
        if (reason != null && context != null) {
            Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
        }
        return reason;
    }

    /**
     * Which parts join by themselves once the next meet is started or joined: audio by VoIP and my
     * camera video.
     */
    public void setMeetFlags(boolean audioOn, boolean videoOn) {
        // These only take effect for the next start or join; changing them during a meet does
        // nothing until then.
        autoJoinAudio = audioOn;
        autoStartVideo = videoOn;
    }

    /** Whether audio joins by itself once the meet runs. */
    public boolean audioNeedAutoJoin() {
        // Both the flag and the app-wide VoIP feature must be on; for example autoJoinAudio true
        // with VoIP disabled gives false.
        return autoJoinAudio && MXUIFeatureConfig.hasVOIP();
    }

    /** Whether my screen is shared by itself once the meet screen shows. */
    public boolean dsNeedAutoStart() {
        // All three must hold: without a session isHost is false, so the result is false too.
        return isHost() && !isSharingInProgress() && MXUIFeatureConfig.hasAutoStartDS();
    }

    public void startMeet(MxSessionProvider.MxSessionConfig config, InviteesVO invitees,
            OnMeetStartCallback callback, OnAudioAutoJoinCallback audioCallback) {
        // The plain start is never marked as an audio call.
        startMeet(config, invitees, false, callback, audioCallback);
    }

    /**
     * Starts a new meet with the config (its topic, and the binder it is held in when given). The
     * invitees are invited once it runs. isAudioCall marks it as the meet behind a one-to-one audio
     * call.
     */
    public void startMeet(MxSessionProvider.MxSessionConfig config, final InviteesVO invitees, boolean isAudioCall,
            final OnMeetStartCallback callback, final OnAudioAutoJoinCallback audioCallback) {
        // Passing null suppresses the toast; the reason reaches the caller as
        // onMeetStartFailed(-1, reason).
        String reason = checkMeetPreconditions(null);
        if (reason != null) {
            if (callback != null) {
                callback.onMeetStartFailed(-1, reason);
            }
            return;
        }
        // A null config becomes a default one, so the caller may start a meet with no topic or
        // binder.
        if (config == null) {
            config = new MxSessionProvider.MxSessionConfig();
        }
        // A null id marks a start; joinMeet puts the meet's id here instead.
        config.sessionId = null;
        // Only raises the flag; with isAudioCall false the config keeps whatever value the caller
        // set.
        if (isAudioCall) {
            config.isAudioCall = true;
        }
        // Final copy for the callback below, because config itself was reassigned above.
        final MxSessionProvider.MxSessionConfig startConfig = config;
        postMeetLog("startMeet(), topic=" + config.topic);
        // Both outcomes arrive on the main thread because openSession wraps the callback with
        // mainThread.
        openSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String key) {
                // Runs first so that meetId, the binder and the chat join are in place before the
                // invitation is built and the caller is told.
                onSessionOpened(startConfig, key);
                if (invitees != null) {
                    // Fire and forget: no message and no callback, so a failed invitation is not
                    // reported to anyone.
                    invite(invitees, null, null);
                }
                if (callback != null) {
                    callback.onMeetStarted(key);
                }
                // The caller hears about the meet before audio and video are joined; their outcome
                // comes later through audioCallback and the bus.
                joinAutoComponents(audioCallback);
            }

            @Override
            public void onFailed(SessionError error) {
                // Drops the session that failed to open, so the next start or join is not refused;
                // no MeetSelfEvent is posted because no meet was ever in progress.
                closeSession();
                if (callback != null) {
                    callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Starts the meet scheduled in the binder. Its binder is loaded first, for its name and
     * recording setting (MeetBinderLoadCallback).
     */
    public void startScheduledMeet(UserBinder binder, MxSessionProvider.MxSessionConfig config,
            OnMeetStartCallback callback, OnAudioAutoJoinCallback audioCallback) {
        // A fresh interactor per call; the load result, the config and both callbacks go to
        // MeetBinderLoadCallback together with this manager, and this method starts no session
        // itself.
        com.belrazo.binder.model.interactor.BinderInteractor interactor =
                new com.belrazo.binder.model.interactor.BinderInteractorImpl();
        interactor.init(new MeetBinderLoadCallback(this, interactor, config, binder, callback, audioCallback));
        interactor.load(binder, null);
    }

    public void joinMeet(String meetId, OnMeetJoinCallback callback, OnAudioAutoJoinCallback audioCallback) {
        // The plain join is never marked as an audio call.
        joinMeet(meetId, false, callback, audioCallback);
    }

    /**
     * Joins the meet with that id as the signed-in user. isAudioCall marks it as the meet behind a
     * one-to-one audio call.
     */
    public void joinMeet(String meetId, boolean isAudioCall, final OnMeetJoinCallback callback,
            final OnAudioAutoJoinCallback audioCallback) {
        // No name is passed, so the signed-in user's display name is used.
        joinMeet(meetId, null, isAudioCall, false, callback, audioCallback);
    }

    /** Joins the meet behind a PBX call as a UC call. */
    public void joinUCCall(String meetId, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback audioCallback) {
        // Marked as a UC call, not an audio call; isInCall is true for either.
        joinMeet(meetId, null, false, true, callback, audioCallback);
    }

    /** Joins the meet with that id under the given name (empty: the user's own). */
    public void joinMeetAs(String meetId, String username, OnMeetJoinCallback callback) {
        // No audio callback, so the outcome of an auto-joined audio is reported only on the bus.
        joinMeet(meetId, username, false, false, callback, null);
    }

    private void joinMeet(String meetId, String username, boolean isAudioCall, boolean isUCCall,
            final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback audioCallback) {
        // Same guard as startMeet, without a toast; the reason reaches the caller as
        // onMeetJoinFailed(-1, reason).
        String reason = checkMeetPreconditions(null);
        if (reason != null) {
            if (callback != null) {
                callback.onMeetJoinFailed(-1, reason);
            }
            return;
        }
        final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = meetId;
        // A null or empty name falls back to the current user's display name.
        config.username = !TextUtils.isEmpty(username) ? username
                : UserNameUtil.getDisplayName(MyProfileInteractorImpl.getInstance().getCurrentUser());
        config.isAudioCall = isAudioCall;
        config.isUCCall = isUCCall;
        postMeetLog("joinMeet(), meetId=" + meetId);
        openSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String key) {
                // Stores the config and key before the roster is read, so getMyRoster works on the
                // new session.
                onSessionOpened(config, key);
                // Example: a roster with WaitingStatus.pending gives
                // onPersonalRoomJoined(WAITING); any other status, or no roster at all, gives
                // onMeetJoined with the key.
                SessionRoster me = getMyRoster();
                if (callback != null) {
                    if (me != null && me.getWaitingStatus() == com.belrazo.binder.model.Constants.WaitingStatus.pending) {
                        callback.onPersonalRoomJoined(RoomStatus.WAITING);
                    } else {
                        callback.onMeetJoined(key);
                    }
                }
                joinAutoComponents(audioCallback);
            }

            @Override
            public void onFailed(SessionError error) {
                closeSession();
                if (callback != null) {
                    callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /** Answers an incoming PBX call: joins the meet behind it (CallManager). */
    public void joinPBXCall(Call call, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        // Hands the call to CallManager and changes nothing here; the meet session is opened
        // elsewhere.
        CallManager.getInstance().joinCall2(call, callback);
    }

    /** The call behind the meet becomes a meet of its own. */
    public void switchCallToMeet(Interactor.Callback<Void> callback) {
        // Answers 404 when no meet runs, and nothing else changes.
        if (!isMeetInProgress()) {
            if (callback != null) {
                callback.onError(404, "no meet in progress");
            }
            return;
        }
        // Clears every call flag, so isInCall becomes false and a later updateMeetTags writes
        // false; no server request is made, and the callback is called before this method returns.
        joinedAsCall = false;
        if (sessionConfig != null) {
            sessionConfig.isAudioCall = false;
            sessionConfig.isUCCall = false;
        }
        // Posts the same MeetSelfEvent 265 that onSessionUpToDate posts, so screens redraw as for
        // a refreshed session.
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(265));
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    private void openSession(MxSessionProvider.MxSessionConfig config, ApiCallback<String> callback) {
        // A new session per start or join; closeSession drops the previous one first on every
        // failure or end.
        session = MxSessionManager.getInstance().createSession();
        // The listeners are set before joinSession, so events raised while joining already reach
        // this manager.
        session.setMxSessionEventListener(this);
        session.setOnLifeCycleEventListener(this);
        session.setOnRosterRoleChangedListener(this);
        // This manager is also passed as the session event listener; the result callback is
        // wrapped to run on the main thread.
        session.joinSession(config, mainThread(callback), this);
    }

    private void onSessionOpened(MxSessionProvider.MxSessionConfig config, String key) {
        // Marks the session valid and records its key; from here on isMeetInProgress is true.
        session.setSessionValid(true);
        sessionConfig = config;
        meetId = key;
        // Example: a config with isUCCall true and isAudioCall false gives joinedAsCall true.
        joinedAsCall = config.isAudioCall || config.isUCCall;
        unreadMessageCount = 0;
        // A timestamp set earlier through setMeetStartedTimestamp or onSessionTimeElapsed is kept.
        if (meetStartedTimestamp == 0) {
            meetStartedTimestamp = System.currentTimeMillis();
        }
        // The chat is joined for every meet, whatever the flags say.
        joinChat();
    }

    /** Joins what the meet flags ask for; the audio callback hears how audio went. */
    private void joinAutoComponents(final OnAudioAutoJoinCallback audioCallback) {
        if (autoJoinAudio) {
            joinVoip(MXUIFeatureConfig.joinMeetWithMuted() && !isHost(), new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (audioCallback != null) {
                        audioCallback.onAudioAutoJoined();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (audioCallback != null) {
                        audioCallback.onAudioAutoJoinFailed(error);
                    }
                }
            });
        }
        if (autoStartVideo) {
            // The front camera is used and no callback is given, so a failed video start is not
            // reported from here.
            startVideo(com.belrazo.mxvideo.util.MXCamerasUtil.getFrontCameraId(), null);
        }
    }

    /**
     * The host ends the meet for everyone, anyone else leaves it. Either way it is over here
     * afterwards (MeetSelfEvent 257), even when the server did not confirm.
     */
    public void leaveOrEndMeet(final ApiCallback<Void> callback) {
        // Without a session the callback gets error 259 and nothing is sent.
        if (!hasSession(callback)) {
            return;
        }
        postMeetLog("leaveOrEndMeet(), host=" + isHost());
        // Both outcomes call meetOver first, so the meet ends here whatever the server answered.
        ApiCallback<Void> done = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                meetOver();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                meetOver();
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        };
        // isHost is read at call time; the result decides between ending for all and leaving.
        if (isHost()) {
            session.forceEndSession(mainThread(done));
        } else {
            session.quitSession(mainThread(done));
        }
    }

    /** The meet is over here: everything of it is released and the screens are told. */
    private void meetOver() {
        // Several end events can arrive for one meet; after the first, session is null and later
        // calls return without posting MeetSelfEvent 257 again.
        if (session == null) {
            return;
        }
        // Closes before posting, so subscribers already see isMeetInProgress false when the event
        // reaches them.
        closeSession();
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
    }

    private void closeSession() {
        // Stops the audio routing and releases the proximity wake lock before the session is
        // cleaned up.
        stopAudio();
        toggleAutoScreenOff(false);
        if (session != null) {
            // Only the current session is cleaned up; the fields below are reset even when it was
            // already null.
            session.cleanup();
        }
        session = null;
        sessionConfig = null;
        meetId = null;
        joinedAsCall = false;
        voipProvider = null;
        videoProvider = null;
        videoScreenView = null;
        screenShareProvider = null;
        filePresentingProvider = null;
        chatProvider = null;
        unreadMessageCount = 0;
        meetStartedTimestamp = 0;
        screenShareHidden = false;
        // Resets the meet flags, so the next meet joins no audio or video by itself unless
        // setMeetFlags runs again.
        autoJoinAudio = false;
        autoStartVideo = false;
        // Sends the end intent only if startMeetService ran for this meet.
        stopMeetService();
    }

    // ---- the meet's state ----

    public String getMeetId() {
        return meetId;
    }

    /** The link others join the meet with. */
    public String getMeetUrl() {
        // Null without a session or without its user binder.
        UserBinder binder = session != null ? session.getUserBinder() : null;
        return binder != null ? binder.getMeetUrl() : null;
    }

    public String getMeetBinderId() {
        // Null when there is no session or it has no binder object.
        BinderObject binder = getBinderObject();
        return binder != null ? binder.getObjectId() : null;
    }

    public BinderObject getBinderObject() {
        return session != null ? session.getBinderObject() : null;
    }

    /** Whether the meet backs a call (audio or PBX) rather than being a meet of its own. */
    public boolean isInCall() {
        // False whenever no meet is in progress, even if joinedAsCall was left set.
        return isMeetInProgress() && joinedAsCall;
    }

    public boolean isHost() {
        return session != null && session.isHost();
    }

    public boolean isPresenter() {
        return session != null && session.isPresenter();
    }

    /** Whether anyone may share, not only the presenter. */
    public boolean isFlexible() {
        return session != null && session.isFlexible();
    }

    public boolean isMeetLocked() {
        return session != null && session.isMeetLocked();
    }

    public boolean isAudioConfReady() {
        return session != null && session.isAudioConfReady();
    }

    public SessionRoster getMyRoster() {
        // The session's participant is cast to SessionRoster, which every roster method here
        // expects.
        return session != null ? (SessionRoster) session.getMyself() : null;
    }

    public SessionRoster getHostRoster() {
        return session != null ? (SessionRoster) session.getHostRoster() : null;
    }

    public SessionRoster getPresenter() {
        return session != null ? session.getPresenter() : null;
    }

    /** Everyone in the meet; empty when there is none. */
    public List<Participant> getAllParticipants() {
        // An empty list rather than null, so callers may iterate without checking.
        return session != null ? session.getParticipants() : Collections.<Participant>emptyList();
    }

    /** The dial-in numbers of the meet; empty without telephony. */
    public List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers() {
        // Never returns null: a missing list becomes a new empty list, which hasTelephony then
        // reads as no telephony.
        List<MxSession.PhoneNumberInfo> numbers = session != null ? session.getTelephonyCallinNumbers() : null;
        return numbers != null ? numbers : new ArrayList<MxSession.PhoneNumberInfo>();
    }

    public boolean hasTelephony() {
        return !getTelephonyCallinNumbers().isEmpty();
    }

    public List<BinderFile> getAllFiles() {
        // Unlike getAllParticipants, this returns null without a session; callers check for null.
        return session != null ? session.getAllFiles() : null;
    }

    public List<EntityBase> getAllPages() {
        return session != null ? session.getAllPages() : null;
    }

    public BinderPage getSharingPage() {
        return session != null ? session.getSharingPage() : null;
    }

    /** Whether the meet has files worth keeping when it ends. */
    public boolean hasFilesToSave() {
        return session != null && session.hasFilesToSave();
    }

    public long getMeetStartedTimestamp() {
        return meetStartedTimestamp;
    }

    public void setMeetStartedTimestamp(long timestamp) {
        // A nonzero value stops onSessionOpened and onSessionTimeElapsed from overwriting it;
        // closeSession resets it to 0.
        meetStartedTimestamp = timestamp;
    }

    /**
     * Whether the full meet screen shows. The screen turns off near the ear only while it does;
     * leaving it releases that.
     */
    public void setMeetUIActive(boolean active) {
        // Setting true acquires nothing by itself; toggleAutoScreenOff(true) must still be called
        // while it is true.
        meetUIActive = active;
        if (!active) {
            toggleAutoScreenOff(false);
        }
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Only the counter is cleared; messages already posted on the bus stay with their subscribers.
     */
    public void resetUnreadMessageCount() {
        unreadMessageCount = 0;
    }

    // ---- roles, lock, invitations ----

    public void lockMeet(Interactor.Callback<Void> callback) {
        // Without a session nothing happens and the callback is never called; unlockMeet behaves
        // the same.
        if (session != null) {
            session.lockMeet(callback);
        }
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (session != null) {
            session.unlockMeet(callback);
        }
    }

    /** Lets someone waiting to enter the meet in (MEET_APPROVE); host only. */
    public void approveRoster(SessionRoster roster, Interactor.Callback<Void> callback) {
        // With no binder or no roster this returns at once and the callback is never called.
        BinderObject binder = getBinderObject();
        if (binder == null || roster == null) {
            return;
        }
        JsonRequest req = new JsonRequest("MEET_APPROVE");
        // Each request gets a fresh random id; the response listener below is bound to this
        // request.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("roster_id", roster.getId());
        // The callback runs on the main thread through sendOnMainThread.
        sendOnMainThread(req, callback);
    }

    /** Turns someone waiting to enter the meet away, or removes a participant; host only. */
    public void denyRoster(SessionRoster roster, Interactor.Callback<Void> callback) {
        // Without a session or roster nothing happens and the callback is not called.
        if (session != null && roster != null) {
            session.expelUser(roster, callback);
        }
    }

    private void sendOnMainThread(JsonRequest req, final Interactor.Callback<Void> callback) {
        // Sends a prepared request and hands the outcome to the callback on the main thread.
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String requestId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // Only the SUCCESS and ERROR code types reach the callback; any other code
                        // type leaves it uncalled.
                        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                            callback.onCompleted(null);
                        } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                });
            }
        });
    }

    /**
     * Invites users, teams and email addresses to the meet (MEET_INVITE); the message goes with
     * the invitation mails.
     */
    public void invite(InviteesVO invitees, String message, final ApiCallback<Void> callback) {
        // Without a binder or invitees the callback gets error 259 at once, on the calling thread.
        BinderObject binder = getBinderObject();
        if (binder == null || invitees == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }
        JsonRequest req = new JsonRequest("MEET_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // The three invitee lists and the message go as separate data items; a null message is
        // passed as it is.
        req.addDataItem("user_ids", invitees.getUserIds());
        req.addDataItem("team_ids", invitees.getTeamIds());
        req.addDataItem("emails", invitees.getEmails());
        req.addDataItem("message", message);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String requestId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                            callback.onCompleted(null);
                        } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                            // The server's error code and description become a SessionError for
                            // the callback.
                            callback.onFailed(SessionErrorImp.getError(response.getErrorCode(),
                                    response.getErrorDescription()));
                        }
                    }
                });
            }
        });
    }

    /**
     * The host writes the meet's tags: whether it backs a call. Tags tell joining clients how to
     * show the meet.
     */
    public void updateMeetTags() {
        // Only the host writes tags, and only while the meet has a binder; otherwise nothing
        // happens.
        String binderId = getMeetBinderId();
        if (binderId == null || !isHost()) {
            return;
        }
        Map<String, String> tags = new HashMap<>();
        // The value is the text form of isInCall, so "true" or "false".
        tags.put("API_MXCallFlag", String.valueOf(isInCall()));
        // A separate interactor without a callback, loaded by the binder id and cleaned up once
        // the tag write finishes either way.
        final com.belrazo.binder.model.interactor.BinderInteractor interactor =
                new com.belrazo.binder.model.interactor.BinderInteractorImpl();
        interactor.init(null);
        interactor.load(binderId, null);
        interactor.createUniqueTags(tags, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateMeetTags failed, code={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    // ---- recording ----

    public MxSession.RecordingStatus getRecordingStatus() {
        // None without a session.
        return session != null ? session.getRecordingStatus() : MxSession.RecordingStatus.None;
    }

    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        // STOPPED without a session.
        return session != null ? session.getMxRecordingStatus() : MxSessionProvider.MxRecordingStatus.STOPPED;
    }

    /** Starts, pauses, resumes or stops the recording; the result comes as MeetRecordEvent 1281. */
    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus status) {
        // Without a session the request is dropped and nothing is logged.
        if (session == null) {
            return;
        }
        postMeetLog("setRecordingStatus(), status=" + status);
        // Shared by pause, resume and stop; failures are only logged, and the screens learn the
        // state from onRecordingStatusChanged.
        ApiCallback<Void> logFailure = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "setRecordingStatus failed, code={}, message={}", error.getErrorCode(), error.getErrorMessage());
            }
        };
        switch (status) {
            case STARTED:
                // Start has its own callback because the session answers it with a String; its
                // failure is also only logged.
                session.startRecording(new ApiCallback<String>() {
                    @Override
                    public void onCompleted(String result) {
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "startRecording failed, code={}", error.getErrorCode());
                    }
                });
                break;
            case PAUSED:
                session.pauseRecording(logFailure);
                break;
            case RESUMED:
                session.resumeRecording(logFailure);
                break;
            case STOPPED:
                session.stopRecording(logFailure);
                break;
        }
    }

    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        // Without a session the callback hears error 259 with a fixed message, on the calling
        // thread.
        if (session != null) {
            session.fetchMeetRecordingPublicViewUrl(callback);
        } else if (callback != null) {
            callback.onRequestPublicViewUrlFailed(259, "no meet in progress");
        }
    }

    // ---- chat ----

    /** Joins the meet chat if not joined yet; new messages then count as unread. */
    public void joinChat() {
        // Does nothing without a session or when the chat is already joined, so onSessionOpened
        // and callers may both ask.
        if (session == null || chatProvider != null) {
            return;
        }
        // The session is captured so the result can be checked against the current one on return.
        final MxSessionCoreImpl s = session;
        // The join runs on the single worker thread, after any component join queued before it.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.joinChat(LiveMeetManager.this, mainThread(new ApiCallback<ChatProvider>() {
                        @Override
                        public void onCompleted(ChatProvider provider) {
                            // A chat provider for an older session is dropped and not stored.
                            if (session != s) {
                                return;
                            }
                            chatProvider = provider;
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            // A failed chat join is only logged; the meet goes on without chat and
                            // a later joinChat may try again.
                            Log.e(TAG, "joinChat failed, code={}", error.getErrorCode());
                        }
                    }));
                } catch (Exception e) {
                    Log.e(TAG, "joinChat", e);
                }
            }
        });
    }

    public ChatProvider getChatProvider() {
        return chatProvider;
    }

    // ---- audio ----

    public VoipProvider getVoipProvider() {
        return voipProvider;
    }

    public boolean isAudioStarted() {
        // True from a successful VoIP join until leaveVoip, the audio component stopping, or
        // closeSession.
        return voipProvider != null;
    }

    public MXAudioManager getMXAudioManager() {
        return audioManager;
    }

    public VoipProvider.VoipQuality getQualityByParticipantId(String participantId) {
        // Without VoIP every participant reads as Good.
        return voipProvider != null ? voipProvider.getQuality(participantId) : VoipProvider.VoipQuality.Good;
    }

    /**
     * Joins the VoIP audio (muted when asked): the audio routing starts, and AudioEvent 1800, then
     * 1794 or 1795 tell the screens.
     */
    public void joinVoip(final boolean muted, final ApiCallback<Void> callback) {
        // Without a session the callback gets error 259 and no event is posted.
        if (!hasSession(callback)) {
            return;
        }
        // AudioEvent 1800 is posted on the calling thread before the join is queued.
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1800));
        final MxSessionCoreImpl s = session;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.joinAudioWithVoip(muted, LiveMeetManager.this, mainThread(new ApiCallback<VoipProvider>() {
                        @Override
                        public void onCompleted(VoipProvider provider) {
                            // The answer belongs to a closed or replaced session: the callback
                            // gets 259 and no events are posted.
                            if (session != s) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(259));
                                }
                                return;
                            }
                            // Stores the provider before starting the routing and posting, so
                            // subscribers find isAudioStarted true.
                            voipProvider = provider;
                            startAudio();
                            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));
                            // A ParticipantEvent 4097 follows the audio event, so roster views
                            // redraw as well.
                            MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4097));
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            // The error travels in param1 so subscribers can show it.
                            MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1795);
                            event.param1 = error;
                            MxMeetBusProvider.post(event);
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    }));
                } catch (Exception e) {
                    // Exceptions from the join are only logged; the callback then hears nothing,
                    // and AudioEvent 1800 stays the last audio event.
                    Log.e(TAG, "joinVoip", e);
                }
            }
        });
    }

    /** Leaves the VoIP audio; AudioEvent 1795 follows. */
    public void leaveVoip() {
        // Only the AudioProviderImpl form can be told to quit; the provider is dropped and 1795
        // posted in any case, even with no provider.
        if (voipProvider instanceof com.belrazo.meetsdk.audio.AudioProviderImpl) {
            ((com.belrazo.meetsdk.audio.AudioProviderImpl) voipProvider).quitVoip(null);
        }
        voipProvider = null;
        stopAudio();
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1795));
    }

    private void startAudio() {
        // Made once per audio session; a second VoIP join keeps the running manager.
        if (audioManager == null) {
            audioManager = new MXAudioManager(ApplicationDelegate.getContext(), true, true);
            audioManager.start(false);
            // Each speaker change is posted as AudioEvent 1793.
            audioManager.addSpeakerStateListener(new MXAudioManager.SpeakerStateListener() {
                @Override
                public void onSpeakerStateUpdated(boolean speakerOn) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1793));
                }
            });
        }
    }

    private void stopAudio() {
        // Safe to call twice; the second call finds the manager already null.
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }

    public void sendDtmfCode(char code) {
        if (session != null) {
            // Without a session the digit is dropped.
            session.sendDtmfCode(code);
        }
    }

    public void mutePeers(List<Participant> participants, ApiCallback<Void> callback) {
        if (session != null) {
            // Without a session nothing happens and the callback is not called; unmutePeers and
            // muteAll behave the same.
            session.mutePeers(participants, callback);
        }
    }

    public void unmutePeers(List<Participant> participants, ApiCallback<Void> callback) {
        if (session != null) {
            session.unmutePeers(participants, callback);
        }
    }

    public void muteAll(ApiCallback<Void> callback) {
        if (session != null) {
            session.muteAllPeers(callback);
        }
    }

    @Override
    public void onVoipMuteStateChanged(boolean muted) {
        // Example: muted true posts 1799, false posts 1798.
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(muted ? 1799 : 1798));
    }

    // ---- the screen while audio runs ----

    /** Makes the wake lock that turns the screen off while the phone is held to the ear. */
    public void initWakeLock() {
        // Made at most once; later calls return the existing lock.
        if (proximityWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
        // On devices without the proximity level the lock stays null, and toggleAutoScreenOff then
        // does nothing.
        if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
    }

    /**
     * Lets the proximity sensor turn the screen off while the meet screen shows (true), or stops
     * it (false).
     */
    public void toggleAutoScreenOff(boolean enable) {
        // Example: enable true while meetUIActive is false falls to the else branch, which
        // releases a held lock rather than acquiring one.
        if (enable && meetUIActive) {
            initWakeLock();
            // isHeld guards both acquire and release, so repeated calls neither stack the lock nor
            // release it twice.
            if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
    }

    // ---- video ----

    public VideoProvider getVideoProvider() {
        return videoProvider;
    }

    /** With no meet session, the callback gets error 259 and false comes back. */
    private boolean hasSession(ApiCallback<?> callback) {
        // Shared guard of the component calls: false means the callback, when given, has already
        // failed with 259.
        if (session == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return false;
        }
        return true;
    }

    public boolean isVideoSessionJoined() {
        return videoProvider != null;
    }

    public boolean isMyVideoStarted() {
        return videoProvider != null && videoProvider.isMyVideoStarted();
    }

    /** Whether anyone else sends video. */
    public boolean isOtherVideoStarted() {
        // False without a session.
        return session != null && session.isOtherVideoStarted();
    }

    /** The view the meet's video shows in while the video is joined. */
    public MXMainScreenView getVideoScreenView() {
        return videoScreenView;
    }

    /** Joins the meet's video; MeetRosterEvent 1033 (true) follows. */
    public void joinVideo(final ApiCallback<Void> callback) {
        if (!hasSession(callback)) {
            return;
        }
        // Already joined: success comes back at once, on the calling thread, and no event is
        // posted.
        if (videoProvider != null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        final MxSessionCoreImpl s = session;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.joinVideo(LiveMeetManager.this, mainThread(new ApiCallback<VideoProvider>() {
                        @Override
                        public void onCompleted(VideoProvider provider) {
                            // An answer for a closed or replaced session fails with 259 and leaves
                            // the fields untouched.
                            if (session != s) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(259));
                                }
                                return;
                            }
                            videoProvider = provider;
                            // A new view for each join, made with the application context.
                            videoScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
                            // MeetRosterEvent 1033 about my roster with param1 TRUE.
                            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033, getMyRoster());
                            event.param1 = Boolean.TRUE;
                            MxMeetBusProvider.post(event);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    }));
                } catch (Exception e) {
                    // An exception from the join is only logged and the callback hears nothing.
                    Log.e(TAG, "joinVideo", e);
                }
            }
        });
    }

    /** Leaves the meet's video; MeetRosterEvent 1033 (false) follows. */
    public void leaveVideo() {
        // Only an MxVideoProviderImp can be told to quit; the fields are cleared and the event
        // posted in any case.
        if (videoProvider instanceof MxVideoProviderImp) {
            ((MxVideoProviderImp) videoProvider).quitVideo(null);
        }
        videoProvider = null;
        if (videoScreenView != null) {
            // The view is detached from its owner before it is dropped.
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033, getMyRoster());
        event.param1 = Boolean.FALSE;
        MxMeetBusProvider.post(event);
    }

    /**
     * Starts my camera video (joining the video first when needed), from the front camera when
     * cameraId is the front one.
     */
    public void startVideo(final int cameraId, final ApiCallback<Void> callback) {
        joinVideo(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Runs on the main thread after joinVideo stored the provider, so videoProvider is
                // set here.
                CameraCapture capture = videoProvider.getCameraCapture();
                if (capture != null) {
                    // Example: cameraId equal to the front camera's id selects Front; any other id
                    // selects Back.
                    capture.setCaptureSource(cameraId == com.belrazo.mxvideo.util.MXCamerasUtil.getFrontCameraId()
                            ? CameraCapture.VideoCaptureSource.Front : CameraCapture.VideoCaptureSource.Back);
                }
                // The callback is passed to the provider unwrapped.
                videoProvider.startMyVideo(callback);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void turnOffMyVideo(ApiCallback<Void> callback) {
        // Without video joined the callback gets error 259.
        if (videoProvider != null) {
            videoProvider.stopMyVideo(callback);
        } else if (callback != null) {
            callback.onFailed(SessionErrorImp.getError(259));
        }
    }

    @Override
    public void onMyVideoStateChanged(boolean started) {
        // MeetRosterEvent 1032 about my roster, with the new state in param1.
        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1032, getMyRoster());
        event.param1 = started;
        MxMeetBusProvider.post(event);
    }

    // ---- screen share ----

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    public boolean isScreenSharingStarted() {
        // Both read the session and are false without one; isSharingInProgress is true when either
        // is.
        return session != null && session.isScreenSharing();
    }

    public boolean isFileSharingStarted() {
        return session != null && session.isFilePresenting();
    }

    public boolean isSharingInProgress() {
        return isScreenSharingStarted() || isFileSharingStarted();
    }

    /** The latest picture of the shared screen, or of the presented page. */
    public Bitmap getMonitorBitmap() {
        return session != null ? session.getMonitorBitmap() : null;
    }

    /** Whether the shared screen is hidden while the meet screen is away. */
    public boolean screenShareIsHidden() {
        return screenShareHidden;
    }

    public void hideScreenSharing(boolean hide) {
        // Only the flag changes; the share itself keeps running.
        screenShareHidden = hide;
    }

    /** Shares my screen from the media projection the user allowed. */
    public void startScreenShare(final Object mediaProjection, final ApiCallback<Void> callback) {
        // Without a session the callback gets 259 and nothing is queued.
        if (!hasSession(callback)) {
            return;
        }
        final MxSessionCoreImpl s = session;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The projection is passed through as given; the provider comes back as an
                    // MxScreenShareProvider, which is what the field holds.
                    s.startScreenShare(mediaProjection, LiveMeetManager.this, mainThread(new ApiCallback<ScreenShareProvider>() {
                        @Override
                        public void onCompleted(ScreenShareProvider provider) {
                            screenShareProvider = (MxScreenShareProvider) provider;
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    }));
                } catch (Exception e) {
                    Log.e(TAG, "startScreenShare", e);
                }
            }
        });
    }

    /** Views the screen someone else shares. */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        if (!hasSession(callback)) {
            return;
        }
        final MxSessionCoreImpl s = session;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Joins as a viewer; on success MeetShareEvent 519 is posted as in
                    // onScreenShareStateChanged.
                    s.joinScreenShare(LiveMeetManager.this, mainThread(new ApiCallback<ScreenShareProvider>() {
                        @Override
                        public void onCompleted(ScreenShareProvider provider) {
                            screenShareProvider = (MxScreenShareProvider) provider;
                            MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(519));
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    }));
                } catch (Exception e) {
                    Log.e(TAG, "joinScreenShare", e);
                }
            }
        });
    }

    /** Pauses my screen share; hide also hides it here. */
    public void pauseScreenShare(boolean hide) {
        screenShareHidden = hide;
        if (screenShareProvider != null && isPresenter()) {
            screenShareProvider.pauseShare(null);
        }
    }

    /** Resumes my paused screen share when resume is set; it shows again either way. */
    public void resumeScreenShare(boolean resume) {
        screenShareHidden = false;
        if (resume && screenShareProvider != null && isPresenter()) {
            screenShareProvider.resumeShare(null);
        }
    }

    public void quitScreenShare(final ApiCallback<Void> callback) {
        // Without a provider the callback gets error 520 at once.
        if (screenShareProvider == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(520));
            }
            return;
        }
        screenShareProvider.quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The field is cleared only on success; after a failure the provider stays.
                screenShareProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /** The host stops anyone's screen share. */
    public void forceendScreenShare(ApiCallback<Void> callback) {
        // Sends MEET_SET_SCREEN_SHARE with is_sharing false for the meet binder.
        stopSharingForAll("MEET_SET_SCREEN_SHARE", "is_sharing", false, callback);
    }

    /**
     * Stops the meet's share for everyone (host only); each participant, this one too, then leaves
     * it as the component stops.
     */
    private void stopSharingForAll(String type, String key, Object value, final ApiCallback<Void> callback) {
        // Without a session the callback gets 259 and nothing is sent.
        if (!hasSession(callback)) {
            return;
        }
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        // The object id is the meet binder's id.
        req.setObjectId(getMeetBinderId());
        req.addDataItem(key, value);
        sendOnMainThread(req, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    // The server's code and text become a SessionError for the callback.
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
            }
        });
    }

    @Override
    public void onScreenShareStateChanged(boolean sharing, boolean paused) {
        // A share that ended drops the provider; pausing keeps it. Example: sharing false posts
        // 520, sharing true posts 519 whether paused or not.
        if (!sharing) {
            screenShareProvider = null;
        }
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(sharing ? 519 : 520));
    }

    // ---- file presenting ----

    public MxFilePresentingProvider getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /** Views the pages someone else presents. */
    public void joinFileShare(final ApiCallback<Void> callback) {
        if (!hasSession(callback)) {
            return;
        }
        // Already joined: success at once, on the calling thread.
        if (filePresentingProvider != null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        final MxSessionCoreImpl s = session;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.joinFilePresenting(LiveMeetManager.this, mainThread(new ApiCallback<FilePresentingProvider>() {
                        @Override
                        public void onCompleted(FilePresentingProvider provider) {
                            // An answer for a closed or replaced session fails with 259 and is not
                            // stored.
                            if (session != s) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(259));
                                }
                                return;
                            }
                            // Stored as MxFilePresentingProvider, the type presentFile and
                            // quitFileShare use.
                            filePresentingProvider = (MxFilePresentingProvider) provider;
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    }));
                } catch (Exception e) {
                    // An exception from the join is only logged and the callback hears nothing.
                    Log.e(TAG, "joinFileShare", e);
                }
            }
        });
    }

    public void quitFileShare(final ApiCallback<Void> callback) {
        // Without a provider the callback gets error 518 at once.
        if (filePresentingProvider == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(518));
            }
            return;
        }
        filePresentingProvider.quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Cleared only on success; after a failure the provider stays.
                filePresentingProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /** The host ends anyone's file presenting. */
    public void endFilePresenting(ApiCallback<Void> callback) {
        // Sends MEET_SET_SHARING_PAGE with page_id null for the meet binder.
        stopSharingForAll("MEET_SET_SHARING_PAGE", "page_id", null, callback);
    }

    @Override
    public void onPresentingPageChanged(BinderPage page) {
        // Every page change is posted as MeetShareEvent 514; the page itself is not attached.
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(514));
    }

    /** Presents the first page of the file, joining the presenting first when needed. */
    private void presentFile(final BinderFile file, final ApiCallback<Void> callback) {
        // Joins first, or takes the already joined provider, then presents.
        joinFileShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // A null file is treated like a file without pages. Example: a null file or one
                // with no pages gives error 775; otherwise the first page is presented.
                List<BinderPage> pages = file != null ? file.getPages() : Collections.<BinderPage>emptyList();
                if (pages.isEmpty()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(775));
                    }
                    return;
                }
                // The presentation result comes back on the main thread.
                filePresentingProvider.presentPage(pages.get(0), mainThread(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                }));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /** Uploads into the meet binder with the importer and presents the file made. */
    private FileImportInteractor importer(ApiCallback<Void> callback) {
        // Without a meet binder the callback gets 259 and null is returned, which each startShare
        // method checks before uploading.
        BinderObject binder = getBinderObject();
        if (binder == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return null;
        }
        FileImportInteractor importer = new FileImportInteractorImpl();
        // The importer is bound to the meet binder, so the new file lands in the meet.
        importer.init(binder);
        return importer;
    }

    /**
     * Turns the importer's result into a presentation: the file made is passed to presentFile, and
     * an import error becomes a SessionError.
     */
    private Interactor.Callback<BinderFile> presentWhenDone(final ApiCallback<Void> callback) {
        return new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                presentFile(file, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
            }
        };
    }

    public void startShareWithFile(Uri uri, ApiCallback<Void> callback) {
        FileImportInteractor importer = importer(callback);
        if (importer != null) {
            // Uploads the content at the uri into the meet binder, then presents it.
            importer.uploadResourceFile(null, uri, null, true, null, presentWhenDone(callback));
        }
    }

    public void startShareWithFile(String path, ApiCallback<Void> callback) {
        FileImportInteractor importer = importer(callback);
        if (importer != null) {
            // Same as the uri form, from a local path.
            importer.uploadResourceFile(null, path, null, true, null, presentWhenDone(callback));
        }
    }

    public void startShareVideoFile(ImageProcessor.VideoInfo videoInfo, ApiCallback<Void> callback) {
        FileImportInteractor importer = importer(callback);
        if (importer != null) {
            // Uploads the video's uri under its name.
            importer.uploadResourceFile(null, videoInfo.uri, videoInfo.name, true, null, presentWhenDone(callback));
        }
    }

    public void startShareUrlFile(String url, String name, ApiCallback<Void> callback) {
        FileImportInteractor importer = importer(callback);
        if (importer != null) {
            // Makes a file from the url and name instead of uploading content.
            importer.createUrlFile(null, url, name, true, null, presentWhenDone(callback));
        }
    }

    public void startShareGeoLocation(String path, String address, int width, int height, String thumbnailPath,
            Map<String, String> tags, ApiCallback<Void> callback) {
        FileImportInteractor importer = importer(callback);
        if (importer != null) {
            // Makes a location file from the map picture at path, its size, thumbnail and tags.
            importer.createLocationFile(null, path, address, width, height, thumbnailPath, tags, true, null,
                    presentWhenDone(callback));
        }
    }

    /** Shares a blank whiteboard page with that name. */
    public void startShareWhiteBoard(String name, ApiCallback<Void> callback) {
        FileImportInteractor importer = importer(callback);
        if (importer != null) {
            // Makes a new whiteboard file in the meet binder and presents its first page.
            importer.createWhiteboardFile(null, 0, 0xff000000, name, true, null, presentWhenDone(callback));
        }
    }

    /** Shares the web note saved at path under the name. */
    public void startShareWebNote(String path, String name, ApiCallback<Void> callback) {
        FileImportInteractor importer = importer(callback);
        if (importer != null) {
            // Uploads the file at path under the given name.
            importer.uploadResourceFile(null, path, name, true, null, presentWhenDone(callback));
        }
    }

    /** Presents the files of the meet binder that were there before the meet: the first one. */
    public void startShareExistedFiles(ApiCallback<Void> callback) {
        // Takes the first file of the session's list; none, or a null list, fails with 404 and the
        // text "no files".
        List<BinderFile> files = getAllFiles();
        if (files == null || files.isEmpty()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(404, "no files"));
            }
            return;
        }
        presentFile(files.get(0), callback);
    }

    /** Copies the files of another binder into the meet, then presents the first one. */
    public void startShareBinderFiles(String binderId, List<BinderFile> files, final ApiCallback<Void> callback) {
        // Without a meet binder the callback gets 259.
        BinderObject binder = getBinderObject();
        if (binder == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }
        com.belrazo.binder.model.interactor.BinderFileFolderInteractor copier =
                new com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl();
        // The copier is bound to the source binder given by binderId.
        copier.init(new BinderObject(binderId), null, null);
        // Copies into the meet's user binder; the result is presented through presentFile.
        copier.copyFiles(files, session.getUserBinder(), null, true, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> copied) {
                // Only the first copied file is presented; an empty or null copy list passes null,
                // which fails with 775.
                presentFile(copied != null && !copied.isEmpty() ? copied.get(0) : null, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
            }
        });
    }

    /** Imports a file of a desktop agent into the meet, then presents it. */
    public void startShareAgentFiles(XeAgent agent, Entry entry, final ApiCallback<Void> callback) {
        final BinderObject binder = getBinderObject();
        if (binder == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }
        // The file count before the import, 0 when there is no list.
        final int before = getAllFiles() != null ? getAllFiles().size() : 0;
        XeAgentInteractor agents = new XeAgentInteractorImpl();
        // The agent interactor works as the signed-in user.
        agents.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), null);
        agents.importEntryTo(agent, entry, binder.getObjectId(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                List<BinderFile> files = getAllFiles();
                // Takes the last file when the list grew. Example: 3 files before and 4 after
                // presents files.get(3); no growth passes null, which fails with 775.
                presentFile(files != null && files.size() > before ? files.get(files.size() - 1) : null, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
            }
        });
    }

    /**
     * A web note presented in the meet is being edited here (lock) or the editing is over. The
     * meet core keeps no editor lock of its own, so this is only logged for the meet.
     */
    public void lockWebEditor(BinderPage page, boolean lock) {
        // Nothing but a meet log line is written; no state changes.
        postMeetLog("lockWebEditor(), page=" + page + ", lock=" + lock);
    }

    /** The edited web note, saved at path, is added to the meet and presented in place of the page. */
    public void updateWebNote(BinderPage page, String path) {
        // A null page or a non-presenter is ignored.
        if (page == null || !isPresenter()) {
            return;
        }
        // Uploads the saved note as a new file with no callback, so the outcome is not reported.
        startShareWithFile(path, null);
    }

    // ---- the meet service ----

    /** Keeps the app in the foreground while the meet runs (MeetService). */
    public void startMeetService(Context context) {
        // Marks the service as started so stopMeetService later sends the end intent.
        Intent intent = new Intent(context, MeetService.class);
        intent.setAction(MeetService.ACTION_START_MEET);
        context.startService(intent);
        meetServiceStarted = true;
    }

    public void stopMeetService() {
        // Cleared before sending, so a repeated call sends nothing.
        if (!meetServiceStarted) {
            return;
        }
        meetServiceStarted = false;
        // Uses the application context, so the end intent can be sent after the meet screen is
        // gone.
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(context, MeetService.class);
        intent.setAction(MeetService.ACTION_END_MEET);
        context.startService(intent);
    }

    // ---- session events ----

    @Override
    public void onSessionEnded(MxSession s) {
        // Every end or expiry callback below ends the meet through meetOver, whose guard keeps
        // repeats harmless.
        postMeetLog("onSessionEnded");
        meetOver();
    }

    @Override
    public void onSessionEnded() {
        meetOver();
    }

    @Override
    public void onSessionEndFailed(MxSession.GhostSession ghostSession, int errorCode, String message) {
        // A failed end is logged and the meet still ends here.
        Log.e(TAG, "onSessionEndFailed, code={}, message={}", errorCode, message);
        meetOver();
    }

    @Override
    public void onSessionExpired(MxSession s) {
        postMeetLog("onSessionExpired");
        meetOver();
    }

    @Override
    public void onSessionTimeElapsed(MxSession s, long timeInSeconds) {
        // Fills in the start time only when still unknown. Example: 90 seconds elapsed at
        // 1,000,000 ms gives 1,000,000 − 90,000 = 910,000.
        if (meetStartedTimestamp == 0) {
            meetStartedTimestamp = System.currentTimeMillis() - timeInSeconds * 1000;
        }
    }

    @Override
    public void onSessionUpToDate(MxSession s) {
        // MeetSelfEvent 265, the same event switchCallToMeet posts.
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(265));
    }

    @Override
    public void onSessionStartReconnecting(MxSession s) {
        postMeetLog("onSessionStartReconnecting");
        // The reconnect start and success are logged to the server and posted as MeetSelfEvent 258
        // and 259.
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(258));
    }

    @Override
    public void onSessionReconnected(MxSession s) {
        postMeetLog("onSessionReconnected");
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(259));
    }

    @Override
    public void onSessionReconnectTimeout(MxSession s) {
        postMeetLog("onSessionReconnectTimeout");
        // MeetSelfEvent 260 is posted first, then meetOver posts 257.
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(260));
        meetOver();
    }

    @Override
    public void onParticipantJoined(MxSession s, Participant participant) {
        // Joined, updated and left are posted as MeetRosterEvent 1025, 1026 and 1027, with the
        // participant cast to SessionRoster.
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1025, (SessionRoster) participant));
    }

    @Override
    public void onParticipantUpdated(MxSession s, Participant participant) {
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1026, (SessionRoster) participant));
    }

    @Override
    public void onParticipantLeft(MxSession s, Participant participant) {
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1027, (SessionRoster) participant));
    }

    @Override
    public void onComponentStarted(MxSession s, MxSession.ComponentType componentType) {
        switch (componentType) {
            case Video:
                // Posts 1030 only when the video that started is not mine, judged by
                // isMyVideoStarted.
                if (!isMyVideoStarted()) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1030, null));
                }
                break;
            case ScreenShare:
                // Screen share posts 519 and file presenting posts 517; other components post
                // nothing.
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(519));
                break;
            case FilePresenting:
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
                break;
            default:
                break;
        }
    }

    @Override
    public void onComponentStopped(MxSession s, MxSession.ComponentType componentType) {
        switch (componentType) {
            case Video:
                // Posts 1031 only when nobody else still sends video.
                if (!isOtherVideoStarted()) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1031, null));
                }
                break;
            case ScreenShare:
                // Leaves the ended share, so that the session can join the next one.
                if (screenShareProvider != null) {
                    screenShareProvider.quitShare(null);
                }
                screenShareProvider = null;
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(520));
                break;
            case FilePresenting:
                // Leaves the ended presenting, so that the session can join the next one.
                if (filePresentingProvider != null) {
                    filePresentingProvider.quitShare(null);
                }
                filePresentingProvider = null;
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(518));
                break;
            case Audio:
                // Drops the VoIP provider, stops the routing and posts 1795, but only when audio
                // had been joined here.
                if (voipProvider != null) {
                    voipProvider = null;
                    stopAudio();
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1795));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordingStatusChanged(MxSession s, MxSession.RecordingStatus recordingStatus) {
        // MeetRecordEvent 1281 with the new status as its tag.
        MxMeetBusProvider.MeetRecordEvent event = new MxMeetBusProvider.MeetRecordEvent(1281);
        event.setTag(recordingStatus);
        MxMeetBusProvider.post(event);
    }

    @Override
    public void onSessionLockStateChange(boolean isLock) {
        // MeetSelfEvent 267 with the lock state in param1.
        MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(267);
        event.param1 = isLock;
        MxMeetBusProvider.post(event);
    }

    @Override
    public void onHostChanged() {
        // Posts the new host's roster as MeetRosterEvent 1034; a presenter change posts the new
        // presenter as 1028.
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1034, getHostRoster()));
    }

    @Override
    public void onPresenterChanged() {
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(1028, getPresenter()));
    }

    @Override
    public void onChatMessageReceived(ChatMessage message) {
        // A message with no sender counts as unread too; only my own messages are not counted.
        if (message.getSender() == null || !message.getSender().isMyself()) {
            unreadMessageCount++;
        }
        MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(2058);
        // The message goes as a one-element list in param1.
        event.param1 = Collections.singletonList(message);
        MxMeetBusProvider.post(event);
    }

    /** The callback on the main thread, where the screens and most session calls expect it. */
    private <T> ApiCallback<T> mainThread(final ApiCallback<T> callback) {
        // Null stays null, so a caller without a callback costs no handler posts.
        if (callback == null) {
            return null;
        }
        return new ApiCallback<T>() {
            @Override
            public void onCompleted(final T result) {
                // Both outcomes are reposted on the main looper, even when the original already
                // ran there, so the callback always runs later, never inside the caller.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(result);
                    }
                });
            }

            @Override
            public void onFailed(final SessionError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(error);
                    }
                });
            }
        };
    }
}
