/*
 * Runs one live meeting session for the SDK by wrapping a LiveSessionInteractor, created at
 * construction, and adding optional component providers on top of it: chat, VoIP audio, video,
 * screen share and file presenting. Public calls first check the thread and the session state.
 * They then forward to the interactor, create a provider, or send a JsonRequest through
 * MxBinderSdk, and results come back through ApiCallback. The interactor calls back into this
 * object as its session, roster and component listener, and those events are passed on to the
 * app's listeners and to each provider held in the components list. The sessionValid flag, set
 * from outside, gates most operations, and cleanup releases the interactor, providers, listeners
 * and SDK reference.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.FilePresentingProviderImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.meetsdk.video.MxVideoProviderImp;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts both as the session facade that app code calls and as the interactor's listener for
 * lifecycle, roster and component status events. initSdk registers it in all three listener roles,
 * so the on* callbacks further down are driven by the interactor rather than by the app.
 */
public class MxSessionCoreImpl extends MxSession implements MxSessionProvider, LiveSessionInteractor.OnLiveSessionEventListener,
        LiveSessionInteractor.OnSessionRosterEventsListener, LiveSessionInteractor.ComponentStatusListener {

    /**
     * Tag for every local Log call in this class; postServerLog also sends it as the class name
     * for server log lines.
     */
    private static final String logTag = "MxSessionCoreImpl";

    /**
     * Levels accepted only by logAtLevel. They choose which local Log method runs and have no
     * effect on the server log copy, which is always posted.
     */
    private static final int LOG_LEVEL_ERROR = 200;
    private static final int LOG_LEVEL_WARN = 300;
    private static final int LOG_LEVEL_INFO = 400;
    private static final int LOG_LEVEL_DEBUG = 500;

    /**
     * Passed to the audio, video, screen share and file presenting providers when they are
     * created; the chat provider does not take it.
     */
    private Context context;

    /**
     * Used for direct JsonRequest calls (mute, recording state, roster tag) and to read binder
     * properties. It is set in initSdk and nulled by cleanup, so those request paths need a
     * session that has not been cleaned up.
     */
    private MxBinderSdk binderSdk;

    /**
     * Created once in initSdk and nulled by cleanup. Most queries check it and return a neutral
     * value (null, false, an empty string, STOPPED or None) when it is missing, while several
     * action methods dereference it directly.
     */
    private LiveSessionInteractor liveSessionInteractor;

    /**
     * App listener for participant, component, lock, recording and reconnect events. It is
     * replaced on each joinSession call and cleared by cleanup.
     */
    private OnSessionEventListener sessionEventListener;

    /**
     * Receives end-of-session notifications: normal ends, reconnect timeouts, completed leave or
     * end requests, and, through onSessionEndFailed, leave or end requests that failed.
     */
    private OnLifeCycleEventListener lifeCycleListener;

    /**
     * Receives host and presenter change events forwarded from the interactor.
     */
    private OnRosterRoleChangedListener rosterRoleChangedListener;

    /**
     * Separate listener for expiry, elapsed-time and first meet-info update events, set through
     * setMxSessionEventListener.
     */
    private MxSessionEventListener mxSessionEventListener;

    /**
     * Each provider field holds at most one live provider of its type. The join and start methods
     * fail instead of creating a second one, and the matching reset method or quitComponents nulls
     * the field so that type can be joined again.
     */
    private ChatProviderImpl chatProvider;

    private AudioProviderImpl audioProvider;

    private MxVideoProviderImp videoProvider;

    private MxScreenShareProviderImpl screenShareProvider;

    private FilePresentingProviderImpl filePresentingProvider;

    /**
     * Makes onSessionUpdated forward onSessionUpToDate a single time; it is reset to false only in
     * initSdk, which runs once from the constructor.
     */
    private boolean meetInfoUpdated;
    /**
     * Holds the joinSession callback after the interactor reports a successful start or join,
     * until onSessionReady completes it with the session key and clears it.
     */
    private ApiCallback<String> sessionReadyCallback;
    /**
     * True while a leave or end request is in flight. It is cleared when that request completes or
     * fails, and by cleanup.
     */
    private boolean ending;

    /**
     * Written only by setSessionValid and by cleanup. While false, most public operations fail
     * with error 259 through their callback or return an empty or neutral value.
     */
    private boolean sessionValid = false;

    // Holder list for current components, used for component's event dispatch.
    private ArrayList<MxComponent> components = new ArrayList<>();

    /**
     * Set just before leaveMeet or endMeet is sent so that the onSessionEnded event that follows
     * does not notify the app listeners a second time, since finishSessionEnd or
     * onSessionEndFailed already reports the outcome. It is never set back to false in this class.
     */
    private boolean endRequested = false;

    /**
     * Stores the context and builds and wires the interactor through initSdk. joinSession
     * dereferences the interactor without a null check, so it must be called on an instance that
     * has not been cleaned up.
     */
    public MxSessionCoreImpl(Context context, MxBinderSdk binderSdk, String invitation) {
        Log.i(logTag, "MxSessionCoreImpl context=" + context);
        this.context = context;
        initSdk(binderSdk);
    }

    /**
     * Delegates the comparison of the two rosters to the interactor; when the interactor is gone
     * the callback is never invoked.
     */
    @Override
    public void IsSameUser(SessionRoster presenter, SessionRoster host, Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.sameUser(presenter, host, callback);
        }
    }

    /**
     * Tears the session down in a fixed order. The server log listener is detached first, the
     * interactor is cleaned and released, then every provider is reset and the component list
     * emptied, and finally the app listeners and SDK reference are dropped. Afterwards the query
     * methods return their neutral values.
     */
    @Override
    public void cleanup() {
        logAtLevel(LOG_LEVEL_DEBUG, "cleanup");
        ending = false;
        sessionValid = false;
        // Detached before the interactor is released because the listener installed in initSdk
        // calls liveSessionInteractor without a null check.
        MXTracer.setServerLogListener(null);
        if (liveSessionInteractor != null) {
            liveSessionInteractor.cleanup();
            liveSessionInteractor = null;
        }
        // Runs after the interactor is nulled, so the postServerLog calls made by the reset
        // methods only produce a local error log instead of a server line.
        clearComponents();
        components.clear();
        sessionEventListener = null;
        lifeCycleListener = null;
        binderSdk = null;
    }

    /**
     * Forwards to the interactor with no thread or session validity check; when the interactor is
     * gone the callback is never invoked.
     */
    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.expelUser(roster, callback);
        }
    }

    /**
     * Delegates to the interactor; without one the callback is never invoked.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    /**
     * Sends endMeet through endSession after the main-thread and session-validity checks, whereas
     * quitSession sends leaveMeet. Components are not quit first on this path.
     */
    @Override
    public void forceEndSession(final ApiCallback<Void> callback) {
        // rejectIfNotMainThread has already reported error 5 to the callback and logged the
        // message when it returns true, so the method only needs to return.
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog(logTag, "forceEndSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Force end session failed because of invalid session");
            return;
        }
        Log.i(logTag, "forceEndSession start");
        endSession(callback);
    }

    @Override
    public List<BinderFile> getAllFiles() {
        // Returns null rather than an empty list when the interactor has been released by cleanup.
        return liveSessionInteractor != null ? liveSessionInteractor.getAllFiles() : null;
    }

    @Override
    public List<EntityBase> getAllPages() {
        return liveSessionInteractor != null ? liveSessionInteractor.getAllPages() : null;
    }

    @Override
    public BinderObject getBinderObject() {
        return liveSessionInteractor != null ? liveSessionInteractor.getBinderObject() : null;
    }

    /**
     * Returns the current file presenting provider, which is null until joinFilePresenting creates
     * it and again after it is reset or quit.
     */
    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**
     * Returns null both for an invalid session and for a missing interactor; only the first case
     * is logged.
     */
    public Participant getHostRoster() {
        if (!sessionValid) {
            Log.e(logTag, "Get host roster failed because of invalid session");
            return null;
        }
        if (liveSessionInteractor == null) return null;
        return liveSessionInteractor.getHostRoster();
    }

    /**
     * Returns the interactor's list of rosters that have left, or null once the interactor is
     * gone; no session validity check is made.
     */
    public List<SessionRoster> getLeftRosters() {
        return liveSessionInteractor != null ? liveSessionInteractor.getLeftRosters() : null;
    }

    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        return liveSessionInteractor;
    }

    @Override
    public Bitmap getMonitorBitmap() {
        // Delegates to the screen share provider, so the result is null unless a screen share was
        // joined or started and has not been reset since.
        return screenShareProvider != null ? screenShareProvider.getMonitorBitmap() : null;
    }

    /**
     * Maps the interactor's integer recording state through MxRecordingStatus.valueOf. An invalid
     * session or a missing interactor reads as STOPPED, the same value startRecording requires
     * before it will start.
     */
    @Override
    public MxRecordingStatus getMxRecordingStatus() {
        if (!sessionValid) {
            Log.e(logTag, "Get recording status failed because of invalid session");
            return MxRecordingStatus.STOPPED;
        }
        if (liveSessionInteractor == null) return MxRecordingStatus.STOPPED;
        return MxRecordingStatus.valueOf(liveSessionInteractor.getRecordingState());
    }

    /**
     * Returns this client's own roster from the interactor; null for an invalid session or a
     * missing interactor.
     */
    @Override
    public Participant getMyself() {
        if (!sessionValid) {
            Log.e(logTag, "Get myself failed because of invalid session");
            return null;
        }
        if (liveSessionInteractor == null) return null;
        return liveSessionInteractor.getMyRoster();
    }

    /**
     * Three different empty results: off the main thread it returns null with nothing else
     * reported, an invalid session gives an empty list, and a missing interactor gives null.
     * Callers therefore have to handle both null and an empty list.
     */
    @Override
    public List<Participant> getParticipants() {
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", null)) {
            return null;
        }
        if (!sessionValid) {
            Log.e(logTag, "Get participants failed because of invalid session");
            return new ArrayList<>();
        }
        return liveSessionInteractor != null ? liveSessionInteractor.getParticipants() : null;
    }

    /**
     * The interactor's presenter is cast to SessionRoster; null when the interactor is gone, with
     * no session validity check.
     */
    @Override
    public SessionRoster getPresenter() {
        if (liveSessionInteractor == null) return null;
        return (SessionRoster) liveSessionInteractor.getPresenter();
    }

    /**
     * Public enum view of the same integer state used by getMxRecordingStatus; toRecordingStatus
     * folds STARTED and RESUMED into Started, so callers cannot tell a resumed recording from a
     * freshly started one.
     */
    @Override
    public RecordingStatus getRecordingStatus() {
        if (!sessionValid) {
            Log.e(logTag, "Get recording status failed because of invalid session");
            return RecordingStatus.None;
        }
        if (liveSessionInteractor == null) return RecordingStatus.None;
        return toRecordingStatus(liveSessionInteractor.getRecordingState());
    }

    public MxScreenShareProviderImpl getScreenShareProvider() {
        Log.i(logTag, "getScreenShareProvider mSShareProvider=" + screenShareProvider);
        return screenShareProvider;
    }

    /**
     * An invalid session yields an empty string, but a missing interactor yields null, so the two
     * cases can be told apart by the caller.
     */
    @Override
    public String getSessionId() {
        if (!sessionValid) {
            Log.e(logTag, "Get Session Id failed because of invalid session");
            return "";
        }
        return liveSessionInteractor != null ? liveSessionInteractor.getSessionKey() : null;
    }


    /**
     * Unlike most getters it skips the session validity check and returns an empty string only
     * when the interactor is gone.
     */
    @Override
    public String getSessionTopic() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getSessionTopic();
        }
        return "";
    }

    /**
     * Returns the page currently being shared as reported by the interactor, or null once the
     * interactor is gone.
     */
    @Override
    public BinderPage getSharingPage() {
        if (liveSessionInteractor == null) return null;
        return liveSessionInteractor.getSharingPage();
    }

    /**
     * Reads the binder property telephone_numbers, a JSON array whose first element is an array of
     * numbers and whose second is an array of locations paired by index. For [["a","b"],["x","y"]]
     * it returns two entries, a with x and b with y. An invalid session or missing interactor
     * returns an empty list before anything is read.
     */
    @Override
    public List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers() {
        postServerLog(logTag, "getTelephonyCallinNumbers mSessionValid=" + sessionValid);
        if (!sessionValid) {
            Log.e(logTag, "Get phone number info failed because of invalid session");
            return new ArrayList<>();
        }

        List<MxSession.PhoneNumberInfo> phones = new ArrayList<MxSession.PhoneNumberInfo>();

        if (liveSessionInteractor == null) {
            Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
            return phones;
        }
        String binderId = liveSessionInteractor.getBinderId();
        String jsonStringPhoneNumbers = binderSdk.getPropertyStringValue(binderId, null, "telephone_numbers");
        Log.i(logTag, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        postServerLog(logTag, "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
        // An empty property value skips parsing entirely and returns the empty list built above.
        if (jsonStringPhoneNumbers.length() > 0) {
            try {
                JSONArray telephone_numbers = new JSONArray(jsonStringPhoneNumbers);
                // At least two elements are required; any elements after the second are ignored,
                // and a one-element array yields no numbers.
                if (telephone_numbers.length() > 1) {
                    JSONArray phone_numbers = (JSONArray) telephone_numbers.get(0);
                    JSONArray number_locations = (JSONArray) telephone_numbers.get(1);
                    // Pairs are built only when both arrays have the same length. With three
                    // numbers and two locations nothing is added, so the caller gets an empty list
                    // rather than a partial one.
                    if (phone_numbers.length() == number_locations.length()) {
                        for (int i = 0; i < phone_numbers.length(); i++) {
                            PhoneNumberInfo phoneNumberInfo = new MxSession.PhoneNumberInfo();
                            phoneNumberInfo.number = phone_numbers.getString(i);
                            phoneNumberInfo.location = number_locations.getString(i);
                            phones.add(phoneNumberInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }

        return phones;
    }

    @Override
    public UserBinder getUserBinder() {
        return liveSessionInteractor != null ? liveSessionInteractor.getUserBinder() : null;
    }

    /**
     * Builds the fixed version string 3.0.3 from three literal parts; it does not depend on
     * session state.
     */
    @Override
    public String getVersion() {
        return String.format("%d.%d.%d", 3, 0, 3);
    }

    /**
     * Decides whether the session has pages worth saving. With exactly one page, the answer is
     * false only if that page is a screen share page; with two or more pages it is true; with none
     * it is false. For example one screen share page gives false, while one other page gives true.
     * A missing interactor also gives false.
     */
    @Override
    public boolean hasFilesToSave() {
        if (liveSessionInteractor == null) return false;
        if (liveSessionInteractor.getAllPages().size() == 1) {
            return ((BinderPage) liveSessionInteractor.getAllPages().get(0)).isScreenShare() ? false : true;
        } else {
            return liveSessionInteractor.getAllPages().size() > 0 ? true : false;
        }
    }

    /**
     * Adapts the interactor's code-and-message callback to ApiCallback, turning errors into
     * SessionErrorImp values. With no interactor the request is not sent and the callback never
     * fires.
     */
    @Override
    public void inviteToMeet(List<String> peopleEmails, List<String> resourceEmails, List<String> phones, List<String> docs,
                             Map<String, List<String>> memos, String message, final ApiCallback<Void> callback) {
        if (null != liveSessionInteractor) {
            liveSessionInteractor.inviteToMeet(peopleEmails, resourceEmails, phones, docs, memos, message, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    }
                }
            });
        }
    }

    /**
     * Defined as the negation of isHost, so it also returns true when the interactor is gone and
     * isHost falls back to false.
     */
    @Override
    public boolean isAttendee() {
        return !isHost();
    }

    @Override
    public boolean isAudioConfReady() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isAudioConfReady();
        }
        return false;
    }

    /**
     * Reports the started flag for the requested component type as kept by the interactor, which
     * is not the same as this client holding a provider of that type. An invalid session, a
     * missing interactor or an unlisted type all give false.
     */
    @Override
    public boolean isComponentStarted(ComponentType type) {

        if (!sessionValid) {
            Log.e(logTag, "Get component status because of invalid session");
            return false;
        }
        if (liveSessionInteractor == null) return false;
        boolean isStarted = false;
        switch (type) {
            case Audio:
                isStarted = liveSessionInteractor.isAudioStarted();
                break;

            case Video:
                isStarted = liveSessionInteractor.isVideoStarted();
                break;

            case ScreenShare:
                isStarted = liveSessionInteractor.isScreenShareStarted();
                break;

            case FilePresenting:
                isStarted = liveSessionInteractor.isFileShareStarted();
                break;

            case Chat:
                isStarted = liveSessionInteractor.isChatStarted();
                break;

            default:
                break;
        }
        postServerLog(logTag, "isComponentStarted type=" + type + "\uff0c isStarted=" + isStarted);
        return isStarted;
    }

    /**
     * True only between sending a leave or end request and its completion or failure; cleanup also
     * clears it.
     */
    public boolean isEnding() {
        return ending;
    }

    /**
     * Reads the interactor's file share started flag, independent of whether this client holds a
     * file presenting provider.
     */
    @Override
    public boolean isFilePresenting() {
        return liveSessionInteractor != null ? liveSessionInteractor.isFileShareStarted() : false;
    }

    @Override
    public boolean isFlexible() {
        if (liveSessionInteractor == null) return false;
        return liveSessionInteractor.isFlexible();
    }

    /**
     * Delegates to the interactor; false once the interactor is gone.
     */
    @Override
    public boolean isHost() {
        return liveSessionInteractor != null ? liveSessionInteractor.isHost() : false;
    }

    /**
     * Delegates to the interactor's lock state; false once the interactor is gone, with no session
     * validity check.
     */
    public boolean isMeetLocked() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isMeetLocked();
        }
        return false;
    }

    @Override
    public boolean isOtherVideoStarted() {
        if (liveSessionInteractor == null) return false;
        return liveSessionInteractor.isOtherVideoStarted();
    }

    /**
     * Delegates to the interactor; false once the interactor is gone.
     */
    @Override
    public boolean isPresenter() {
        return liveSessionInteractor != null ? liveSessionInteractor.isPresenter() : false;
    }

    @Override
    public boolean isScreenShareConfReady() {
        if (liveSessionInteractor == null) return false;
        return liveSessionInteractor.isScreenShareConfReady();
    }

    /**
     * Reads the interactor's screen share started flag, which may be true while this client holds
     * no screen share provider.
     */
    @Override
    public boolean isScreenSharing() {
        return liveSessionInteractor != null ? liveSessionInteractor.isScreenShareStarted() : false;
    }

    @Override
    public boolean isVideoConfReady() {
        if (liveSessionInteractor == null) return false;
        return liveSessionInteractor.isVideoConfReady();
    }

    /**
     * Must run off the main thread, and a null callback or listener throws instead of failing
     * through the callback. It creates the audio provider, lists it in components, initialises it,
     * wires listeners that turn audio SSRC events into participant updates, and then joins with
     * the requested mute state. A failed join resets the provider so a later call can try again.
     */
    @Override
    public void joinAudioWithVoip(boolean isMuted, VoipProvider.OnVoipEventListener listener, final ApiCallback<VoipProvider> callback) throws Exception {
        postServerLog(logTag, "joinAudioWithVoip isMuted=" + isMuted);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join audio with voip failed because of invalid session");
            return;
        }

        // A second join while an audio provider exists fails with 1026 and leaves the existing
        // provider untouched.
        if (audioProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1026));
            return;
        }

        logAtLevel(LOG_LEVEL_DEBUG, "joinAudioWithVoip start");

        audioProvider = new AudioProviderImpl(context);

        // Listed before joinVoip is called, so reconnect events dispatched from the components
        // list reach the provider even while the join is still pending.
        components.add(audioProvider);

        audioProvider.initWith(binderSdk, liveSessionInteractor);

        // When the VoIP leg ends, the provider is dropped first and then this client's own roster
        // is re-announced. onRosterUpdate runs updateVoipStatus, which now finds no provider and
        // clears the audio status, so the app sees this client leave audio.
        audioProvider.setOnLeftListener(new MxVoipProvider.OnVoipLeftListener() {
            @Override
            public void onVoipLeft(VoipProvider provider) {
                postServerLog(logTag, "onVoipLeft");
                resetVoipProvider();

                Participant newRoster = getMyself();
                onRosterUpdate(newRoster);
            }
        });

        // Audio rosters identify people only by SSRC. A roster whose SSRC equals getSelfSSRC is
        // this client; any other is looked up among the participants by SSRC.
        audioProvider.setOnRosterEventListener(new MxVoipProvider.OnVoipRosterEventListener() {
            @Override
            public void onVoipRostersLeft(List<AudioRoster> rosters) {
                postServerLog(logTag, "onVoipRostersLeft roster=");
                // After cleanup the interactor is gone and roster changes can no longer be mapped
                // to participants, so the whole batch is dropped.
                if (liveSessionInteractor == null)
                    return;
                for (AudioRoster roster : rosters) {
                    Log.d(logTag, "mAudioProvider==" + audioProvider);
                    // The provider may be reset while this loop runs, for example by the left
                    // listener; the remaining rosters are then skipped.
                    if (audioProvider == null)
                        break;
                    SessionRoster sessionRoster = null;
                    if (audioProvider.getSelfSSRC() == roster.ssrc) {
                        sessionRoster = (SessionRoster) liveSessionInteractor.getMyRoster();
                        // This client's audio status is cleared to null directly, since it has
                        // left audio; other participants' status is recomputed later by
                        // updateVoipStatus inside onRosterUpdate.
                        sessionRoster.updateAudioComponentStatus(null);
                    } else
                        sessionRoster = (SessionRoster) liveSessionInteractor.getParticipantBySSRC(roster.ssrc);

                    // A roster with no matching participant is skipped without a log entry here,
                    // unlike the update path below, which logs it.
                    if (sessionRoster != null) {
                        onRosterUpdate(sessionRoster);
                        postServerLog(logTag, "onVoipRostersLeft roster=" + sessionRoster);
                    }
                }
            }

            @Override
            public void onVoipRostersUpdated(List<AudioRoster> rosters) {

                if (liveSessionInteractor == null)
                    return;

                for (AudioRoster roster : rosters) {
                    // Each audio roster's muted flag becomes Mute, otherwise Unmute; only this
                    // client's own roster receives the value directly.
                    Participant.VoipStatus status = roster.isMuted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute;
                    if (audioProvider == null)
                        break;
                    SessionRoster sessionRoster = null;
                    if (audioProvider.getSelfSSRC() == roster.ssrc) {
                        sessionRoster = (SessionRoster) liveSessionInteractor.getMyRoster();
                        // This client's status is set from the audio roster, and onRosterUpdate
                        // then sets it again from the provider by SSRC through updateVoipStatus.
                        sessionRoster.updateAudioComponentStatus(status);
                    } else
                        sessionRoster = (SessionRoster) liveSessionInteractor.getParticipantBySSRC(roster.ssrc);
                    if (sessionRoster != null) {
                        onRosterUpdate(sessionRoster);
                        postServerLog(logTag, "onVoipRostersUpdated roster=" + sessionRoster);
                    } else {
                        postServerLog(logTag, "onVoipRostersUpdated: cannot find the user by " + roster.ssrc);
                    }
                }
            }
        });

        // Only the initial mute state is configured here; other VoipConfig fields keep their
        // defaults.
        MxVoipProvider.VoipConfig voipConfig = new MxVoipProvider.VoipConfig();
        voipConfig.isMuted = isMuted;

        // On success this client's roster is re-announced so its audio status reflects the new
        // provider, and the app then receives the provider as a VoipProvider.
        audioProvider.joinVoip(voipConfig, listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (liveSessionInteractor != null) {
                    SessionRoster newRoster = (SessionRoster) liveSessionInteractor.getMyRoster();
                    onRosterUpdate(newRoster);
                }
                callback.onCompleted(audioProvider);
                logAtLevel(LOG_LEVEL_DEBUG, "Join audio with voip successfully");

            }

            @Override
            public void onFailed(SessionError sessionError) {
                // The provider is reset before the app is told, so a retry from inside the failure
                // callback does not hit the already-joined check.
                resetVoipProvider();
                callback.onFailed(sessionError);
                logAtLevel(LOG_LEVEL_ERROR, "Join audio failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());

            }
        });

    }

    /**
     * Follows the same pattern as the other joins: off the main thread, non-null callback and
     * listener, a valid session and no existing chat provider. A second join fails with 1537,
     * logged locally as chat already in progress.
     */
    @Override
    public void joinChat(ChatProvider.OnChatEventListener listener,
                         final ApiCallback<ChatProvider> callback) throws Exception {
        postServerLog(logTag, "joinChat mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            postServerLog(logTag, "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join chat failed because of invalid session");
            return;
        }

        if (chatProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1537));
            logAtLevel(LOG_LEVEL_ERROR, "joinChat chat_already_in_progress");
            return;
        }

        logAtLevel(LOG_LEVEL_DEBUG, "joinChat start");

        // Unlike the media providers, the chat provider is built from the SDK and interactor only,
        // without the context, and needs no separate init call.
        chatProvider = new ChatProviderImpl(binderSdk, liveSessionInteractor);

        components.add(chatProvider);
        // When chat ends on the provider's side, it is removed from components and cleaned up, so
        // joinChat can be called again.
        chatProvider.setChatLeftListener(new ChatProviderImpl.OnChatLeftListener() {
            @Override
            public void onChatLeft() {
                resetChatProvider();
            }
        });
        // On success the app receives the provider itself; on failure the provider is reset before
        // the error is passed on.
        chatProvider.joinChat(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(chatProvider);

                logAtLevel(LOG_LEVEL_DEBUG, "joinChat completed");

            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetChatProvider();
                callback.onFailed(sessionError);
                logAtLevel(LOG_LEVEL_ERROR, "joinChat failed");

            }
        });
    }

    /**
     * Off the main thread only; null arguments throw. It creates a file presenting provider, lists
     * it in components, sets the lifecycle listener, calls init and then joins the share. A second
     * provider is refused with error 769, and a failed join resets the provider.
     */
    @Override
    public void joinFilePresenting(
            FilePresentingProvider.OnFilePresentingEventListener listener,
            final ApiCallback<FilePresentingProvider> callback) throws Exception {
        postServerLog(logTag, "joinFilePresenting mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        Log.i(logTag, "joinFilePresenting listener=" + listener);
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join file presenting failed because of invalid session");
            return;
        }

        if (filePresentingProvider != null) {
            callback.onFailed(SessionErrorImp.getError(769));
            return;
        }

        filePresentingProvider = new FilePresentingProviderImpl(context, binderSdk, liveSessionInteractor);

        components.add(filePresentingProvider);
        // A stop reported by the provider removes and cleans it up, so the file presenting slot
        // can be filled again by a later join.
        filePresentingProvider.setLifecycleListener(new MxFilePresentingProvider.OnLifecycleEventListener() {
            @Override
            public void onFilePresentingStopped() {
                Log.w(logTag, "onFilePresentingStopped");
                resetFilePresentingProvider();
            }
        });

        // Called after the lifecycle listener is set and before joinShare, so a stop raised during
        // initialisation can still reset the provider.
        filePresentingProvider.init();

        filePresentingProvider.joinShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(filePresentingProvider);
                Log.i(logTag, "JoinFilePresenting successfully");
                postServerLog(logTag, "JoinFilePresenting successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetFilePresentingProvider();
                callback.onFailed(sessionError);
                postServerLog(logTag, "Failed to join File presenting and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                Log.e(logTag, "Failed to join File presenting and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());

            }
        });

    }

    /**
     * Joins screen sharing through the provider's joinScreenShare; startScreenShare uses the same
     * screenShareProvider slot and the same error 514, so at most one of the two is active at a
     * time. They differ only in the final provider call.
     */
    @Override
    public void joinScreenShare(
            ScreenShareProvider.OnScreenShareEventListener listener,
            final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(logTag, "joinScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join screen share failed because of invalid session");
            return;
        }

        if (screenShareProvider != null) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(logTag, "joinScreenShare create Provider");
        screenShareProvider = new MxScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);

        components.add(screenShareProvider);
        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(logTag, "onScreenShareStopped");
                postServerLog(logTag, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });

        // Initialises the provider after the stop listener is attached and before joining,
        // mirroring startScreenShare.
        screenShareProvider.init();

        screenShareProvider.joinScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(screenShareProvider);
                postServerLog(logTag, "Join screen share successfully");
                Log.i(logTag, "JoinScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetScreenShareProvider();
                callback.onFailed(sessionError);
                postServerLog(logTag, "Failed to join screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                Log.e(logTag, "Failed to join screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());

            }
        });

    }

    /**
     * Converts the older SessionConfig into an MxSessionConfig and delegates to the overload
     * below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void joinSession(MxSessionProvider.SessionConfig config, ApiCallback<String> callback, MxSession.OnSessionEventListener sessionEventListener) {
        Log.w(logTag, "joinSession with SessionConfig");
        joinSession(new MxSessionConfig(config), callback, sessionEventListener);
    }

    /**
     * Starts a new meet when config.sessionId is empty, otherwise joins that session with
     * config.username. The interactor's success does not complete the API callback; the callback
     * is stored and completed later by onSessionReady with the session key. Errors are reported at
     * once, or only logged when the callback is null.
     */
    @Override
    public void joinSession(MxSessionProvider.MxSessionConfig config, final ApiCallback<String> callback,
                            MxSession.OnSessionEventListener sessionEventListener) {
        logAtLevel(LOG_LEVEL_DEBUG, "joinSession config=" + config + " callback=" + callback);
        // The app listener is stored before the request goes out, so roster and component events
        // that arrive during the start or join are forwarded.
        this.sessionEventListener = sessionEventListener;
        if (TextUtils.isEmpty(config.sessionId)) {
            Log.i(logTag, "joinSession(), start Meet");
            postServerLog(logTag, "Try to Start Meet");
            liveSessionInteractor.startMeet(config, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    postServerLog(logTag, "Meet is started.");
                    // Sends a one-line summary of this user's roster to the server log before the
                    // callback is parked for onSessionReady.
                    postUserInfo();
                    sessionReadyCallback = callback;
                    logAtLevel(LOG_LEVEL_DEBUG, "Session is started sessionKey=" + sessionKey);
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    } else {
                        Log.e(logTag, "Session failed to start code" + code + " message=" + message);
                    }
                }
            });
        } else {
            // An existing session is joined by its id; the display name comes from
            // config.username.
            Log.i(logTag, "joinSession(), an existed session, sessionId=" + config.sessionId);
            postServerLog(logTag, "Try to Join Meet");
            liveSessionInteractor.joinMeet(config.sessionId, config.username, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    postServerLog(logTag, "Meet is joined.");
                    postUserInfo();
                    sessionReadyCallback = callback;
                    logAtLevel(LOG_LEVEL_DEBUG, "Session is joined sessionKey=" + sessionKey);
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    } else {
                        Log.w(logTag, "joinMeet failed code=" + code + " message=" + message);
                    }
                }
            });
        }
    }

    /**
     * Same join pattern as audio: off the main thread, non-null arguments, a valid session and no
     * existing video provider, else failure with 1282. The provider is listed, initialised with
     * the SDK and interactor, given a left listener, and then joined; a failed join resets it.
     */
    @Override
    public void joinVideo(VideoProvider.OnVideoEventListener listener, final ApiCallback<VideoProvider> callback) throws Exception {
        postServerLog(logTag, "joinAudioWithVoip mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join video failed because of invalid session");
            return;
        }

        if (videoProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1282));
            return;
        }

        logAtLevel(LOG_LEVEL_DEBUG, "joinVideo start");
        videoProvider = new MxVideoProviderImp(context);

        components.add(videoProvider);
        videoProvider.initWith(binderSdk, liveSessionInteractor);

        // When video ends on the provider's side it is removed and cleaned up; unlike the audio
        // left listener, no roster update is sent.
        videoProvider.setOnLeftListener(new MxVideoProvider.OnVideoLeftListener() {
            @Override
            public void onVideoLeft(VideoProvider provider) {
                postServerLog(logTag, "onVideoLeft");
                resetVideoProvider();
            }
        });

        videoProvider.joinVideo(listener, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(videoProvider);
                logAtLevel(LOG_LEVEL_DEBUG, "joinVideo successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetVideoProvider();
                callback.onFailed(sessionError);
                logAtLevel(LOG_LEVEL_ERROR, "Failed to joinVideo and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());

            }
        });
    }

    /**
     * Forwarded to the interactor with no thread or session check; without an interactor the
     * callback never fires.
     */
    public void lockMeet(Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.lockMeet(callback);
        }
    }

    /**
     * Main thread only and requires a valid session. When this client holds an audio provider, the
     * mute goes through that provider; otherwise a MUTE_ALL_V2 request for this binder is sent
     * through the SDK.
     */
    @Override
    public void muteAllPeers(final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("mute all peers failed because of not in main thread", callback)) {
            return;
        }
        Log.i(logTag, "muteOthers()");
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Mute all failed because of invalid session");
            return;
        }
        if (audioProvider != null) {
            postServerLog(logTag, "muteAllPeers going through Audio Server ");
            // The Boolean result from the audio provider is dropped; the caller only learns
            // success or failure.
            audioProvider.muteAll(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(logTag, "muteAllPeers successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(logTag, "muteAllPeers, fail to muteAllPeers...");
                    postServerLog(logTag, "muteAllPeers going through Audio Server error=" + sessionError);
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            });
        } else {
            postServerLog(logTag, "muteAllPeers going through BIZ Server ");
            JsonRequest request = new JsonRequest("MUTE_ALL_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            // Each request gets a fresh random UUID as its request id.
            request.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // Success completes the callback; a done but unsuccessful response fails it
                    // with the server's code and description. A response that is neither success
                    // nor done triggers no callback.
                    if (response.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(logTag, "muteAllPeers successfully");
                        }
                        postServerLog(logTag, "muteAllPeers successfully going through BIZ Server ");
                    } else if (response.isRequestDone()) {
                        Log.e(logTag, "onResponse, fail to muteAllPeers...");
                        postServerLog(logTag, "muteAllPeers going through BIZ Server error=" + response.getErrorCode());
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(logTag, "Failed to mute all peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());

                        }
                    }
                }
            });
        }
    }

    /**
     * Main thread only and requires a valid session; a null or empty list fails with error 2. With
     * an audio provider each participant is muted separately by participant id; otherwise one
     * MUTE_V2 request carries every roster id.
     */
    @Override
    public void mutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("Mute peers failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Mute peers failed because of invalid session");
            return;
        }
        if (participants == null || participants.size() == 0) {
            Log.e(logTag, "Mute peers failed because of participant list is empty");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        if (audioProvider != null) {
            Log.d(logTag, "mutePeers going through Audio Server");
            // Single-element arrays give the anonymous callbacks shared mutable state: remaining
            // counts outstanding replies and failed records the first error. With three peers,
            // success fires only after the third completion. If the second fails, the callback
            // fails once, and later completions and failures are ignored.
            final int[] remaining = {participants.size()};
            final boolean[] failed = {false};
            for (Participant p : participants) {
                postServerLog(logTag, "mutePeers going through Audio Server p=" + p);
                audioProvider.mutePeer(p.getParticipantId(), new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean aBoolean) {
                        if (--remaining[0] == 0 && !failed[0] && callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (failed[0]) {
                            return;
                        }
                        failed[0] = true;
                        if (callback != null) {
                            callback.onFailed(sessionError);
                        }
                    }
                });
            }
        } else {

            Log.i(logTag, "mutePeers: send mute request to biz.");

            JsonRequest request = new JsonRequest("MUTE_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            List<String> ids = new ArrayList<String>();
            for (Participant p : participants) {
                // Every participant must be a SessionRoster, since the cast is unchecked; getId
                // supplies the value put in roster_ids.
                ids.add(((SessionRoster) p).getId());
            }
            request.addDataItem("roster_ids", ids);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(logTag, "Mute peers successfully");
                        }
                    } else if (response.isRequestDone()) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(logTag, "Failed to mute peers and error code is" + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * A component start is forwarded only when this client already holds a provider of that type,
     * but a screen share's or a file presenting's, which this client joins to view. Types not listed
     * are never forwarded.
     */
    @Override
    public void onComponentStarted(MxSession.ComponentType type) {
        // Starts out true so that the FilePresenting and ScreenShare cases, which only break, keep
        // forwarding.
        boolean needNotify = true;
        switch (type) {
            case Audio:
                // Audio starts reach the app only while this client holds an audio provider.
                needNotify = audioProvider == null ? false : true;
                break;
            case Chat:
                needNotify = chatProvider == null ? false : true;
                break;
            case FilePresenting:
            case ScreenShare:
                break;
            case Video:
                needNotify = videoProvider == null ? false : true;
                break;
            default:
                needNotify = false;
                break;
        }
        if (this.sessionEventListener != null && needNotify) {
            sessionEventListener.onComponentStarted(this, type);
        }
    }

    /**
     * Stops are forwarded for every type, with no provider check as there is for starts.
     */
    @Override
    public void onComponentStopped(MxSession.ComponentType type) {
        if (sessionEventListener != null) {
            sessionEventListener.onComponentStopped(this, type);
        }
    }

    /**
     * Forwards host changes only to the roster role listener; the app session listener is not
     * told.
     */
    @Override
    public void onHostChanged() {
        postServerLog(logTag, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onHostChanged();
        }
    }

    /**
     * Forwards the presenter change to the roster role listener and also to the file presenting
     * provider when one exists.
     */
    @Override
    public void onPresenterChanged() {
        postServerLog(logTag, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onPresenterChanged();
        }

        if (filePresentingProvider != null) {
            filePresentingProvider.onPresenterChanged();
        }
    }

    /**
     * Before the app sees a new participant, its audio status is refreshed from the audio provider
     * by SSRC, or set to null when no provider exists.
     */
    @Override
    public void onRosterEnter(Participant roster) {

        logAtLevel(LOG_LEVEL_DEBUG, "onRosterEnter participant=" + roster);
        Log.d(logTag, "onRosterEnter participant=" + roster);
        if (roster != null) {
            // The cast assumes the interactor always reports SessionRoster instances; a null
            // roster skips the refresh but is still forwarded.
            updateVoipStatus((SessionRoster) roster);
        }
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantJoined(this, roster);
        }
    }

    /**
     * No audio status refresh is done for a participant who has left; the event goes straight to
     * the app listener.
     */
    @Override
    public void onRosterLeft(Participant roster) {
        postServerLog(logTag, "onRosterLeft participant=" + roster);
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantLeft(this, roster);
        }
    }

    /**
     * Also called internally by the VoIP listeners and join callbacks. Each roster's audio status
     * is recomputed through updateVoipStatus before the app is told; a null roster is still
     * forwarded.
     */
    @Override
    public void onRosterUpdate(Participant roster) {
        logAtLevel(LOG_LEVEL_DEBUG, "onRosterUpdate participant=" + roster);
        Log.d(logTag, "onRosterUpdate participant=" + roster);
        if (roster != null) {
            updateVoipStatus((SessionRoster) roster);
        }
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantUpdated(this, roster);
        }
    }

    /**
     * The app listener is told first, then each component in the order it was added to components.
     */
    @Override
    public void onSessionDisconnected() {

        postServerLog(logTag, "onSessionDisconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionStartReconnecting(this);
        }

        for (MxComponent component : components) {
            component.onSessionReconnecting();
        }
    }

    /**
     * Ends that come from the server or another participant reach both listeners. After
     * quitSession or endSession the outcome has already been reported through finishSessionEnd or
     * onSessionEndFailed, and endRequested keeps it from being reported again.
     */
    @Override
    public void onSessionEnded() {

        Log.w(logTag, "onSessionEnded");
        postServerLog(logTag, "onSessionEnded ");
        // Listeners are only notified when the end was not requested by this side.
        if (!endRequested) {

            if (sessionEventListener != null) {
                sessionEventListener.onSessionEnded(this);
            }

            if (lifeCycleListener != null) {
                lifeCycleListener.onSessionEnded();
            }

        }
    }

    /**
     * Expiry goes only to the MxSessionEventListener; the app session listener and lifecycle
     * listener are not told.
     */
    @Override
    public void onSessionExpired() {
        Log.w(logTag, "onSessionExpired");
        postServerLog(logTag, "onSessionExpired ");
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionExpired(this);
        }

    }

    /**
     * Reads the lock state from the interactor at the moment of the event and passes the boolean
     * on.
     */
    @Override
    public void onSessionLockStateChange() {
        if (sessionEventListener != null) {
            sessionEventListener.onSessionLockStateChange(liveSessionInteractor.isMeetLocked());
        }
    }

    /**
     * Completes the callback parked by joinSession exactly once; later ready events find it null
     * and do nothing.
     */
    @Override
    public void onSessionReady(String sessionKey) {
        if (sessionReadyCallback != null) {
            sessionReadyCallback.onCompleted(sessionKey);
            sessionReadyCallback = null;
        }
    }

    /**
     * Mirrors onSessionDisconnected: app listener first, then each component in list order.
     */
    @Override
    public void onSessionReconnected() {

        postServerLog(logTag, "onSessionReconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnected(this);
        }

        for (MxComponent component : components) {
            component.onSessionReconnected();
        }
    }

    /**
     * After the app listener and every component are told about the timeout, the lifecycle
     * listener treats the session as ended. Components and the interactor are not torn down here.
     */
    @Override
    public void onSessionReconnectingTimeout() {
        postServerLog(logTag, "onSessionReconnectingTimeout ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnectTimeout(this);
        }

        for (MxComponent component : components) {
            component.onSessionReconnectingTimeout();
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onSessionEnded();
        }
    }

    /**
     * The integer state is converted with toRecordingStatus, so a resumed recording is reported as
     * Started.
     */
    @Override
    public void onSessionRecordStateChanged(int recordState) {
        postServerLog(logTag, "onSessionRecordStateChanged state=" + recordState);
        if (sessionEventListener != null) {
            sessionEventListener.onRecordingStatusChanged(this, toRecordingStatus(recordState));
        }
    }

    /**
     * Forwards the elapsed time in seconds to the MxSessionEventListener only.
     */
    @Override
    public void onSessionTimeElapsed(long timeInSeconds) {
        postServerLog(logTag, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionTimeElapsed(this, timeInSeconds);
        }
    }

    /**
     * Repeated updates are logged each time, but onSessionUpToDate is sent only for the first
     * update that arrives while a listener is set.
     */
    @Override
    public void onSessionUpdated() {
        postServerLog(logTag, "onSessionUpdated mIsMeetInfoUpdated=" + meetInfoUpdated);
        Log.w(logTag, "onSessionUpdated");
        if (mxSessionEventListener != null && !meetInfoUpdated) {
            mxSessionEventListener.onSessionUpToDate(this);
            meetInfoUpdated = true;
        }
    }

    /**
     * Main thread only and requires a valid session; sends the PAUSED state without checking the
     * current recording state, unlike startRecording.
     */
    @Override
    public void pauseRecording(ApiCallback<Void> callback) {
        postServerLog(logTag, "pauseRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("pauseRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Pause recording failed because of invalid session");
            return;
        }
        Log.w(logTag, "pauseRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.PAUSED, callback);
    }

    /**
     * Every server log line in this class goes through here. Without an interactor the message is
     * dropped and only a local error is written.
     */
    @Override
    public void postServerLog(String clz, String msg) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog(clz, msg);
        } else {
            Log.e(logTag, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    /**
     * Leaves the meeting. All components are quit first, then leaveMeet is sent with endRequested
     * and ending set, so the onSessionEnded that follows is not reported again. On success
     * finishSessionEnd notifies the lifecycle listener and completes the callback.
     */
    @Override
    public void quitSession(final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("quitSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog(logTag, "quitSession mSessionValid=" + sessionValid);

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Quit session failed because of invalid session");
            return;
        }
        Log.w(logTag, "quitSession callback=" + callback);
        // Components are quit before the leave request, whether or not an interactor exists.
        quitComponents();
        if (liveSessionInteractor != null) {
            postServerLog(logTag, "quitSession callback=" + callback);
            // quit a meet.
            endRequested = true;
            ending = true;
            Log.i(logTag, "quitSession: mIsEnding={}", ending);
            liveSessionInteractor.leaveMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(logTag, "leaveMeet: completed");
                    ending = false;
                    finishSessionEnd(callback);
                }

                // A failed leave still completes the API callback as a success. With code 3000 and
                // an interactor, the lifecycle listener gets onSessionEndFailed with a
                // GhostSession holding false, the current time and the session key; any other code
                // is treated as a normal end.
                @Override
                public void onError(int code, String message) {
                    Log.e(logTag, "onSessionLeaveFailed, code=" + code + " message=" + message);
                    ending = false;
                    if (lifeCycleListener != null) {

                        if (liveSessionInteractor != null && code == 3000) {
                            GhostSession ghostSession = new GhostSession(false, System.currentTimeMillis(), liveSessionInteractor.getSessionKey());
                            lifeCycleListener.onSessionEndFailed(ghostSession, code, message);
                        } else {
                            lifeCycleListener.onSessionEnded();
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        } else {
            // With no interactor there is nothing to leave, so the end is reported at once.
            finishSessionEnd(callback);
            Log.w(logTag, "quitSession, session isn't in progress, don't leave session!");
        }
    }

    /**
     * Sends the reclaim request with no thread or validity check; the Boolean result is dropped
     * and errors become SessionErrorImp values.
     */
    @Override
    public void reclaimHost(final ApiCallback<Void> callback) {
        postServerLog(logTag, "reclaimHost ");
        liveSessionInteractor.reclaimHost(new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int code, String message) {

                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(code, message));
                } else {
                    Log.e(logTag, "reclaimHost onError code=" + code + " message=" + message);
                }
            }
        });
    }

    /**
     * Main thread only and requires a valid session; sends the RESUMED state with no check of the
     * current state.
     */
    @Override
    public void resumeRecording(ApiCallback<Void> callback) {
        postServerLog(logTag, "resumeRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("resumeRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Resume recording failed because of invalid session");
            return;
        }

        Log.w(logTag, "resumeRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.RESUMED, callback);
    }

    /**
     * Sends one DTMF digit through the audio provider. The result is only logged, and without an
     * audio provider nothing is sent.
     */
    public void sendDtmfCode(char dtmfCode) {
        Log.i(logTag, "sendDtmfCode: code={}", dtmfCode);

        if (audioProvider != null) {
            audioProvider.sendDTMF(dtmfCode, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(logTag, "sendDTMF: completed");
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(logTag, "sendDTMF: error={}", sessionError);
                }
            });
        } else {
            Log.w(logTag, "sendDtmfCode: audio provider is invalid");
        }
    }

    /**
     * The result is ignored in both branches, so the caller learns of the change only through
     * later host events such as onHostChanged.
     */
    @Override
    public void setHostTo(Participant participant) {
        postServerLog(logTag, "setHostTo participant=" + participant);
        liveSessionInteractor.setHostTo(participant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                // Do nothing
            }

            @Override
            public void onError(int code, String message) {
                // Do nothing
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops expiry, elapsed-time and up-to-date
     * events.
     */
    @Override
    public void setMxSessionEventListener(MxSessionEventListener listener) {
        mxSessionEventListener = listener;
    }

    @Override
    public void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener listener) {
        lifeCycleListener = listener;
    }

    @Override
    public void setOnRosterRoleChangedListener(MxSessionProvider.OnRosterRoleChangedListener listener) {
        rosterRoleChangedListener = listener;
    }

    /**
     * After the main-thread, validity and null checks, sends ROSTER_SET_TAG addressed to the
     * participant's object id and roster id, with the tag as a decimal string. The response
     * handler is empty, so on this path the callback is never invoked.
     */
    @Override
    public void setParticipantTag(Participant participant, int tag, final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("setParticipantTag failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "set participant tag failed because of invalid session");
            return;
        }
        if (participant == null) {
            Log.e(logTag, "set participant tag failed because of null participant");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }
        JsonRequest request = new JsonRequest("ROSTER_SET_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(((SessionRoster) participant).getObjectId());
        request.setItemId(((SessionRoster) participant).getId());
        request.addDataItem("tag", String.valueOf(tag));
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }
        });
    }

    /**
     * Like setHostTo, the result is ignored; the change is observed through onPresenterChanged.
     */
    @Override
    public void setPresenterTo(Participant participant) {
        postServerLog(logTag, "setPresenterTo participant=" + participant);
        liveSessionInteractor.setPresenterTo(participant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                // Do nothing
            }

            @Override
            public void onError(int code, String message) {
                // Do nothing
            }
        });
    }

    /**
     * The only writer of sessionValid apart from cleanup, so session validity is controlled from
     * outside this class.
     */
    @Override
    public void setSessionValid(boolean valid) {
        this.sessionValid = valid;
    }

    /**
     * Checks the main thread inline because rejectIfNotMainThread takes an ApiCallback<Void> and
     * this callback carries a String. Starting is refused with 1793 unless the current state is
     * STOPPED. After the state change succeeds, the recording URL is fetched and passed to the
     * callback.
     */
    @Override
    public void startRecording(final ApiCallback<String> callback) {
        postServerLog(logTag, "startRecording mSessionValid=" + sessionValid);
        if (!MxSessionManager.isInMainThread()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }
            Log.e(logTag, "startRecording failed not in main thread");
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Start recording failed because of invalid session");
            return;
        }
        Log.w(logTag, "startRecording callback=" + callback);
        if (MxRecordingStatus.valueOf(liveSessionInteractor.getRecordingState()) != MxRecordingStatus.STOPPED) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1793));
            }
            return;
        }
        setRecordingState(MxRecordingStatus.STARTED, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "Start recording successfully!");
                liveSessionInteractor.fetchRecordingUrl(new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String value) {
                        Log.i(logTag, "Get recording url successfully and url is " + value);
                        if (callback != null) {
                            callback.onCompleted(value);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The URL failure is reported as 1794 with the interactor's message, even
                        // though the state change itself has already succeeded.
                        Log.e(logTag, "Fail to get the recording url and error code is " + code + ", error message is " + message);
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(1794, message));
                        }
                    }
                });

            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(logTag, "Fail to start recording and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Shares this device's screen using the supplied media projection intent. The checks, provider
     * slot, stop listener and failure reset match joinScreenShare; only the final provider call
     * differs.
     */
    @Override
    public void startScreenShare(
            Object mediaProjectionIntent,
            ScreenShareProvider.OnScreenShareEventListener listener,
            final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(logTag, "startScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Start screen share failed because of invalid session");
            return;
        }
        if (screenShareProvider != null) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(logTag, "startScreenShare create Provider");
        screenShareProvider = new MxScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);

        components.add(screenShareProvider);

        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(logTag, "onScreenShareStopped");
                postServerLog(logTag, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });

        screenShareProvider.init();

        screenShareProvider.startScreenShare(mediaProjectionIntent, listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(screenShareProvider);
                postServerLog(logTag, "Start screen share successfully");
                Log.i(logTag, "StartScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                resetScreenShareProvider();
                callback.onFailed(sessionError);
                postServerLog(logTag, "Failed to start screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                Log.e(logTag, "Failed to start screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());

            }
        });
    }

    /**
     * Main thread only and requires a valid session; sends the STOPPED state through
     * setRecordingState.
     */
    public void stopRecording(final ApiCallback<Void> callback) {
        postServerLog(logTag, "stopRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("stopRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Stop recording failed because of invalid session");
            return;
        }
        Log.w(logTag, "stopRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.STOPPED, callback);
    }

    /**
     * Forwarded to the interactor with no thread or session check; without an interactor the
     * callback never fires.
     */
    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.unlockMeet(callback);
        }
    }

    /**
     * Mirrors mutePeers with unmute calls: the same validation and error 2 for an empty list, the
     * same shared counter and first-failure handling on the audio provider path, and one UNMUTE_V2
     * request with every roster id otherwise.
     */
    @Override
    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("unmute peers failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "unmute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            Log.e(logTag, "Unmute peers failed because of invalid participant list");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }
        if (audioProvider != null) {
            Log.i(logTag, "unmutePeers: send unmute request to mms.");
            final int[] remaining = {participants.size()};
            final boolean[] failed = {false};
            for (Participant p : participants) {
                postServerLog(logTag, "unmutePeer going through Audio Server p=" + p);
                audioProvider.unmutePeer(p.getParticipantId(), new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean aBoolean) {
                        Log.i(logTag, "unmutePeers onCompleted");
                        if (--remaining[0] == 0 && !failed[0] && callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (failed[0]) {
                            return;
                        }
                        failed[0] = true;
                        if (callback != null) {
                            callback.onFailed(sessionError);
                        }
                    }
                });
            }
        } else {
            Log.i(logTag, "unmutePeers: send unmute request to biz.");

            JsonRequest request = new JsonRequest("UNMUTE_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            List<String> ids = new ArrayList<String>();
            for (Participant p : participants) {
                ids.add(((SessionRoster) p).getId());
            }
            request.addDataItem("roster_ids", ids);

            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(logTag, "unmutePeers successfully");
                        }
                    } else if (response.isRequestDone()) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(logTag, "Failed to unmute peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());

                        }
                    }
                }
            });
        }
    }

    /**
     * Posts one line describing this user to the server log under the tag [UserInfo]: time zone,
     * binder id, flexible flag, a name labeled HostName or AttendeeName by role, email and
     * presenter flag. The parts after isFlexible are joined without separators. Nothing is posted
     * without an interactor or an own roster.
     */
    private void postUserInfo() {
        if (liveSessionInteractor == null) {
            return;
        }
        SessionRoster owner = (SessionRoster) liveSessionInteractor.getMyRoster();
        if (owner == null) {
            return;
        }
        String tz = owner.getTimeZone();
        boolean isPresenter = owner.isPresenter();
        boolean isHost = owner.isHost();
        boolean isFlexible = liveSessionInteractor.isFlexible();
        String base = "TimeZone:" + tz + " boardId=" + liveSessionInteractor.getBinderId() + " isFlexible:" + isFlexible;
        if (isHost) {
            base = base + "HostName:" + owner.getFirstName() + " " + owner.getLastName();
        } else {
            base = base + "AttendeeName:" + owner.getFirstName() + " " + owner.getLastName();
        }
        base = base + "Email:" + owner.getEmail();
        postServerLog("[UserInfo]", base + "isPresenter:" + isPresenter);
    }

    /**
     * Quits each existing provider with a null callback, so results are not awaited, then empties
     * components. The chat, audio, video and file presenting fields end up null, so their join
     * methods accept new providers.
     */
    private void quitComponents() {
        postServerLog(logTag, "quitComponents");
        if (chatProvider != null) {
            chatProvider.quitChat(null);
            chatProvider = null;
        }

        if (audioProvider != null) {
            audioProvider.quitVoip(null);
            audioProvider = null;
        }

        if (videoProvider != null) {
            videoProvider.quitVideo(null);
            videoProvider = null;
        }

        if (screenShareProvider != null) {
            screenShareProvider.quitShare(null);
        }

        if (filePresentingProvider != null) {
            filePresentingProvider.quitShare(null);
            filePresentingProvider = null;
        }

        components.clear();

        chatProvider = null;
        audioProvider = null;
        videoProvider = null;
        filePresentingProvider = null;
    }

    /**
     * Removes the provider from components before cleaning it, so later reconnect dispatch does
     * not reach it; does nothing when no chat provider exists.
     */
    private void resetChatProvider() {
        if (chatProvider != null) {
            components.remove(chatProvider);
            chatProvider.cleanup();
            chatProvider = null;
        }
    }

    /**
     * Same pattern as resetChatProvider for the file presenting slot; called from the stop
     * listener, from a failed join and from clearComponents.
     */
    private void resetFilePresentingProvider() {
        Log.i(logTag, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (filePresentingProvider != null) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    /**
     * Same pattern for the screen share slot, used by both joinScreenShare and startScreenShare.
     */
    private void resetScreenShareProvider() {
        Log.i(logTag, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            components.remove(screenShareProvider);
            screenShareProvider.cleanup();
            screenShareProvider = null;
        }
    }

    /**
     * Same pattern for the video slot; called from the left listener, a failed join and
     * clearComponents.
     */
    private void resetVideoProvider() {
        Log.i(logTag, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider != null) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    /**
     * Same pattern for the audio slot; unlike the other resets it also posts a server log line.
     */
    private void resetVoipProvider() {
        Log.w(logTag, "resetVoipProvider mAudioProvider=" + audioProvider);
        postServerLog(logTag, "resetVoipProvider mAudioProvider=" + audioProvider);

        if (audioProvider != null) {
            components.remove(audioProvider);
            audioProvider.cleanup();
            audioProvider = null;
        }
    }

    /**
     * Shared success ending for quitSession and endSession: the lifecycle listener hears the end
     * before the API callback completes.
     */
    private void finishSessionEnd(ApiCallback<Void> callback) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onSessionEnded();
        }

        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Builds the interactor, registers this object as its session and roster listener through init
     * and as its component status listener, and resets meetInfoUpdated. It also routes MXTracer
     * server logs to the interactor, dropping the level.
     */
    private void initSdk(MxBinderSdk binderSdk) {
        Log.w(logTag, "init sdk=" + binderSdk);
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = new LiveSessionInteractorImpl();
        this.liveSessionInteractor.init(this.binderSdk, this, this);
        this.liveSessionInteractor.setOnComponentStatusListener(this);
        this.meetInfoUpdated = false;
        MXTracer.setServerLogListener(new OnServerLogListener() {
            @Override
            public void onOutputServerLog(String tag, int level, String message) {
                liveSessionInteractor.postServerLog(tag, message);
            }
        });
    }

    /**
     * Resets and cleans up every component provider.
     */
    private void clearComponents() {
        // Order: video, chat, audio, screen share, then file presenting; each reset does nothing
        // if its slot is already empty.
        Log.w(logTag, "clearComponentsBeforeFinish");
        postServerLog(logTag, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFilePresentingProvider();
    }

    /**
     * Shared by start, pause, resume and stop. It sends one SET_RECORDING_STATE request for this
     * binder with recState.value(). A done but unsuccessful response fails the callback with 1795
     * and the server's description in place of the server's own code.
     */
    private void setRecordingState(MxRecordingStatus recState, final ApiCallback<Void> callback) {

        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("state", recState.value());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    postServerLog(logTag, "setRecordingState failed with response=" + response);
                    Log.e(logTag, "Failed to set recording status and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());

                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(1795, response.getErrorDescription()));
                    } else {
                        Log.e(logTag, "setRecordingState failed. response=" + response);
                    }
                }
            }
        });
    }

    /**
     * Like quitSession's leave path but sends endMeet and does not quit components first. On
     * failure the lifecycle listener gets a GhostSession holding true, the current time and the
     * session key, and the callback fails with the returned code and message.
     */
    private void endSession(final ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            postServerLog(logTag, "endSession callback=" + callback);
            endRequested = true;
            ending = true;
            Log.i(logTag, "endSession: mIsEnding={}", ending);
            liveSessionInteractor.endMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(logTag, "endMeet: completed");
                    ending = false;
                    finishSessionEnd(callback);
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(logTag, "onSessionLeaveFailed, code=" + code + " message=" + message);
                    ending = false;
                    if (lifeCycleListener != null) {
                        GhostSession ghostSession = new GhostSession(true, System.currentTimeMillis(), liveSessionInteractor.getSessionKey());
                        lifeCycleListener.onSessionEndFailed(ghostSession, code, message);
                    }
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    }
                }
            });
        } else {
            // With no interactor there is nothing to end, so the end is reported at once.
            finishSessionEnd(callback);
            Log.w(logTag, "endSession, session isn't in progress!");
        }
    }

    /**
     * Maps the integer state: STOPPED gives None, STARTED or RESUMED give Started, PAUSED gives
     * Paused, and anything else gives None. For example, a PAUSED state read during
     * onSessionRecordStateChanged reaches the app as Paused.
     */
    private RecordingStatus toRecordingStatus(int recordingState) {
        if (MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.STOPPED)
            return RecordingStatus.None;
        if (MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.RESUMED
                || MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.STARTED)
            return RecordingStatus.Started;
        if (MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.PAUSED)
            return RecordingStatus.Paused;
        return RecordingStatus.None;
    }

    /**
     * With an audio provider, the participant's audio status is looked up in the provider by the
     * participant's SSRC; without one it is set to null, meaning not in audio.
     */
    private void updateVoipStatus(SessionRoster participant) {
        Log.d(logTag, "updateVoipStatusFromComponent according to mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            Participant.VoipStatus newStatus = audioProvider.getAudioStatusBySSRC(participant.getSsrc());
            postServerLog(logTag, "updateVoipStatusFromComponent newStatus=" + newStatus);
            participant.updateAudioComponentStatus(newStatus);
        } else
            participant.updateAudioComponentStatus(null);
    }

    /**
     * Returns true after reporting error 5 to the callback and logging the message, so callers
     * just return; false means the call is on the main thread.
     */
    private boolean rejectIfNotMainThread(String logMsg, ApiCallback<Void> callback) {
        if (!MxSessionManager.isInMainThread()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }
            Log.e(logTag, logMsg);
            return true;
        }
        return false;
    }

    // Posts the message to the server log, then writes it locally at the given level.
    private void logAtLevel(int level, String msg) {
        postServerLog(logTag, msg);
        // A level outside the four constants still posts to the server log above but writes
        // nothing locally.
        switch (level) {
            case LOG_LEVEL_ERROR:
                Log.e(logTag, msg);
                break;
            case LOG_LEVEL_WARN:
                Log.w(logTag, msg);
                break;
            case LOG_LEVEL_INFO:
                Log.i(logTag, msg);
                break;
            case LOG_LEVEL_DEBUG:
                Log.d(logTag, msg);
                break;

        }
    }
}
