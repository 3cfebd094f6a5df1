/*
 * Tracks the current user's call logs and runs calls on top of live meets. Once a listener is set,
 * a call-log interactor feeds created and updated logs into two maps keyed by call id; the first
 * pending meet call becomes the single incoming call, and a terminal update clears the session and
 * may end the meet. Outgoing dial-out calls start a meet, wait for audio auto-join, query the meet
 * binder, create a call log with a SIP address and only then publish a CallSession, while
 * joinCall2 either starts a meet for a call or joins the call's existing one. Most success
 * callbacks along these paths first ask tryCancelCall, so a callback marked in canceledCallbacks
 * stops the flow and leaves the meet. The session, incoming call and maps are shared state that
 * setListener(null) resets, and ensureCallSessionNull keeps a second call from starting while a
 * session's meet is in progress.
 */
package call;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallManager implements UserCallLogsInteractor.OnUserCallLogCallback {
    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed manager.
     */
    private static volatile CallManager instance;
    static final String TAG = "a";
    /**
     * Both maps cache one Call per call id so that repeated created or updated notifications for
     * the same id reuse the existing object instead of building a new one; type 20 logs go here
     * and type 10 logs go to phoneCalls.
     */
    private Map<String, Call> meetCalls = new HashMap<>();
    private Map<String, Call> phoneCalls = new HashMap<>();
    /**
     * Created and initialised only while a listener is set, and null otherwise; queryMeetForDial
     * creates no call log while it is null.
     */
    UserCallLogsInteractor callLogsInteractor;
    /**
     * The one active session, set when queryMeetForDial or openCallSession succeeds and cleared by
     * a terminal update on its call, by ensureCallSessionNull, or by setListener(null).
     */
    CallSession callSession;
    /**
     * While this holds a call, handleIncomingCall ignores any further incoming call; it is cleared
     * when that call reaches a finished state or when its stale session is reset.
     */
    private Call incomingCall;
    private CallListener listener;
    /**
     * Keyed by the callback's hashCode; isCanceled reads an entry and tryCancelCall removes it
     * once the cancellation has been acted on.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    /**
     * First check avoids locking once the instance exists; the second check inside the lock stops
     * two threads that both saw null from creating two managers.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    /**
     * A non-null listener starts contact search and a fresh call-log subscription with this object
     * as the log callback; null tears down the contact search, the session, the pending incoming
     * call, both caches and the interactor, but does not leave any meet.
     */
    public void setListener(CallListener listener) {
        this.listener = listener;
        if (listener != null) {
            ContactsSearchApi.getInstance().initialize();
            // Cleaning up the previous interactor first keeps a second setListener call from
            // leaving an older subscription delivering logs alongside the new one.
            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
            }
            callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            callLogsInteractor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            // The subscription's own callback ignores its results; logs reach this class through
            // the OnUserCallLogCallback methods registered by init.
            callLogsInteractor.subscribeCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> logs) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        } else {
            ContactsSearchApi.getInstance().cleanup();
            callSession = null;
            incomingCall = null;
            meetCalls.clear();
            phoneCalls.clear();
            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
                callLogsInteractor = null;
            }
        }
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> callLogs) {
        if (callLogs == null || callLogs.isEmpty()) {
            return;
        }

        List<Call> newCalls = new ArrayList<>();
        for (UserCallLog callLog : callLogs) {
            if (callLog == null) {
                continue;
            }

            int type = callLog.getCallType();
            if (type == 20) {
                Call call = meetCalls.get(callLog.getCallId());
                if (call == null) {
                    // new call
                    call = new Call(callLog);
                    meetCalls.put(callLog.getCallId(), call);
                }
                newCalls.add(call);
            } else if (type == 10) {
                // uc call
                Call call = phoneCalls.get(callLog.getCallId());
                if (call == null) {
                    // new call
                    call = new Call(callLog);
                    phoneCalls.put(callLog.getCallId(), call);
                }
            }
        }
        if (!newCalls.isEmpty()) {
            // deal with the first call
            Call call = newCalls.get(0);
            Log.i(TAG, "onUserCallLogsCreated: call={}", call);
            if (call != null && (call.getState() == CallState.INITIALIZED || call.getState() == CallState.RINGING)) {
                handleIncomingCall(call);
            }
        }
    }

    /**
     * Refuses the call when a session meet is still in progress or any live meet is running;
     * ensureCallSessionNull may also drop a stale session as a side effect. incomingCall is set
     * before the asynchronous RINGING update, so a second created event arriving meanwhile is
     * ignored. The listener hears of the call after a successful update, or after a failed one if
     * the call's state is already RINGING.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(TAG, "handleIncomingCall: begin");
        if (!ensureCallSessionNull() || LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "handleIncomingCall: already in a call/meet!");
            return;
        }
        // ignore it while another incoming call is pending
        if (incomingCall == null) {
            Log.i(TAG, "handleIncomingCall: received a new call");
            this.incomingCall = call;
            // update call status to RINGING
            CallSession.updateCallLogStatus(call, CallState.RINGING, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "handleIncomingCall: completed");
                    if (listener != null) {
                        listener.onCallsReceived(Arrays.asList(call));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, errorMessage);
                    if (call != null && call.getState() == CallState.RINGING) {
                        Log.i(TAG, "handleIncomingCall: already in ring");
                        // in ring
                        if (listener != null) {
                            listener.onCallsReceived(Arrays.asList(call));
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "handleIncomingCall: call existing");
        }
        Log.i(TAG, "handleIncomingCall: end");
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> callLogs) {
        if (callLogs == null || callLogs.isEmpty()) {
            return;
        }

        List<Call> updatedCalls = new ArrayList<>();
        for (UserCallLog callLog : callLogs) {
            if (callLog == null) {
                continue;
            }

            Call call = null;
            int type = callLog.getCallType();
            if (type == 20) {
                call = meetCalls.get(callLog.getCallId());
                if (call == null) {
                    // new call
                    call = new Call(callLog);
                    meetCalls.put(callLog.getCallId(), call);
                }
                updatedCalls.add(call);
            } else if (type == 10) {
                call = phoneCalls.get(callLog.getCallId());
                if (call == null) {
                    // new call
                    call = new Call(callLog);
                    phoneCalls.put(callLog.getCallId(), call);
                }
                updatedCalls.add(call);
            }
            if (call == null) {
                continue;
            }

            CallState state = call.getState();
            // Releasing incomingCall on CANCELED, DECLINED, NO_ANSWER, ENDED or FAILED lets the
            // next incoming call be accepted by handleIncomingCall.
            if (incomingCall != null && incomingCall.equals(call)) {
                if (state == CallState.CANCELED || state == CallState.DECLINED || state == CallState.NO_ANSWER
                        || state == CallState.ENDED || state == CallState.FAILED) {
                    incomingCall = null;
                }
            }

            // Compares against the session's call, which is a separate Call built from the created
            // log and not necessarily the cached map instance, so this relies on Call.equals.
            final boolean isLastCallSession = (callSession != null) && call.equals(callSession.getCall());
            Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);
            if (isLastCallSession) {
                if (call.isVideoCall()) {
                    if (state == CallState.ENDED) {
                        CallSession.updateCallLogNoop(call, CallState.ENDED);
                    } else if (state == CallState.DECLINED) {
                        CallSession.updateCallLogNoop(call, CallState.DECLINED);
                    } else if (state == CallState.CANCELED) {
                        CallSession.updateCallLogNoop(call, CallState.CANCELED);
                    } else if (state == CallState.FAILED) {
                    } else if (state == CallState.NO_ANSWER) {
                        CallSession.updateCallLogNoop(call, CallState.NO_ANSWER);
                    }
                }

                // Only the host ends the meet here; the session is cleared on any terminal state
                // whether or not this user hosts.
                if (state.isTerminal() && LiveMeetManager.getInst().isHost()) {
                    // try to end background meet
                    Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
                if (state.isTerminal()) {
                    callSession = null;
                }
            }
        }

        if (listener != null) {
            listener.onCallsUpdated(updatedCalls);
        }
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> callLogs) {
    }

    /**
     * Digits, '*', '#' and '+' survive the stripping, so "(02) 123-45#" dials "0212345#". An empty
     * input throws, but an input that strips to nothing returns without calling the callback. A
     * session whose meet is in progress is reported with error -3000. A non-null peer must be a
     * UserImpl, or the cast throws ClassCastException.
     */
    public void startPBXCall(User peer, String phoneNumber, ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", peer, phoneNumber);
        if (StringUtils2.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }
        final String dialString = phoneNumber.replaceAll("[^0-9*#+]", "");
        Log.i(TAG, "startPBXCall: dialString={}", dialString);
        if (StringUtils2.isEmpty(dialString)) {
            Log.w(TAG, "startPBXCall: empty number");
            return;
        }

        if (!ensureCallSessionNull()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = ApplicationDelegate.getString(R.string._s_Call, UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
        config.isUCCall = true;
        LiveMeetManager.getInst().setMeetFlags(true, false);

        UserObject userToCall = null;
        if (peer != null) {
            userToCall = ((UserImpl) peer).getUserObject();
        }

        final UserObject finalUserToCall = userToCall;
        // The raw number is passed on and stripped again in queryMeetForDial, so both steps must
        // use the same character set.
        startMeetForCall(config, finalUserToCall, phoneNumber, apiCallback);
    }

    /**
     * Dialing proceeds from audio auto-join, not from meet start: onMeetStarted only checks for
     * cancellation, and onAudioAutoJoined reads the meet id back from LiveMeetManager before
     * querying the meet. A meet start failure is only reported, while an auto-join failure also
     * leaves or ends the meet that was started.
     */
    private void startMeetForCall(MxSessionProvider.MxSessionConfig config, final UserObject finalUserToCall, final String phoneNumber, ApiCallback<CallSession> apiCallback) {
        final ApiCallback<CallSession> callback = apiCallback;
        LiveMeetManager.getInst().startMeet(config, null, false, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onMeetStarted(String meetId) {
                if (tryCancelCall(callback, null)) {
                    return;
                }
            }
        }, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (tryCancelCall(callback, null)) {
                    return;
                }
                queryMeetForDial(LiveMeetManager.getInst().getMeetId(), finalUserToCall, phoneNumber, callback);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * Fetches the meet binder, builds a call-log request carrying the meet id and binder id, and
     * creates the log; only after that succeeds is the CallSession stored and delivered. If
     * callLogsInteractor is null, neither the callback nor any meet teardown happens on this path.
     */
    private void queryMeetForDial(final String meetId, final UserObject finalUserToCall, final String phoneNumber, final ApiCallback<CallSession> apiCallback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder meetBinder) {
                Log.i(TAG, "queryMeet: completed");
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }
                if (callLogsInteractor != null) {
                    UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
                    param.callStatus = 100;
                    param.callType = 10;
                    param.clientType = 10;

                    param.meetId = meetId;
                    param.meetBinderId = meetBinder.getBinderId();
                    SipConfig sipConfig = SipConfig.build(MyProfileInteractorImpl.getInstance().getSIPConfiguration());
                    Log.i(TAG, "makeUserCallLog: sip address={}", param.peerSipAddress);
                    String dialString = phoneNumber.replaceAll("[^0-9*#+]", "");
                    Log.i(TAG, "makeUserCallLog: dialString={}", dialString);
                    if (finalUserToCall != null) {
                        if (!StringUtils2.isEmpty(finalUserToCall.getFirstName())) {
                            // The display name prefers the peer's first name, then the last name,
                            // then none; for example, first name Ana and dial string 123 give
                            // "\"Ana\" <sip:123@gateway>", with the gateway taken from the SIP
                            // configuration.
                            param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", finalUserToCall.getFirstName(), dialString, sipConfig.getSipGtwyAddr());
                        } else if (!StringUtils2.isEmpty(finalUserToCall.getLastName())) {
                            param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", finalUserToCall.getLastName(), dialString, sipConfig.getSipGtwyAddr());
                        } else {
                            param.peerSipAddress = String.format("<sip:%s@%s>", dialString, sipConfig.getSipGtwyAddr());
                        }
                    } else {
                        param.peerSipAddress = String.format("<sip:%s@%s>", dialString, sipConfig.getSipGtwyAddr());
                    }

                    callLogsInteractor.createCallLog(param, new Interactor.Callback<UserCallLog>() {
                        @Override
                        public void onCompleted(UserCallLog callLog) {
                            Log.i(TAG, "createCallLog: completed");
                            // Passing the new log lets a cancellation that arrived during creation
                            // also update that freshly created log, not just leave the meet.
                            if (tryCancelCall(apiCallback, callLog)) {
                                return;
                            }

                            // The session's Call is built from the returned log rather than taken
                            // from the maps, which is why session matching in
                            // onUserCallLogsUpdated depends on equals.
                            Call call = new Call(callLog);
                            MeetSessionImpl meetSession = new MeetSessionImpl(meetBinder);
                            callSession = new CallSession(call, meetSession);
                            if (apiCallback != null) {
                                apiCallback.onCompleted(callSession);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "createCallLog: errorCode={}, message={}", errorCode, errorMessage);
                            if (apiCallback != null) {
                                apiCallback.onError(errorCode, errorMessage);
                            }
                            // Failure to create the log ends the meet started for this call, so no
                            // orphan meet stays open.
                            LiveMeetManager.getInst().leaveOrEndMeet(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * A call without a meet id is answered by starting a new meet, recording it on the log as
     * CONNECTING and then opening the session. A call with a meet id is marked CONNECTING first,
     * then joined, then marked CONNECTED after audio auto-join. A null call returns without
     * invoking the callback.
     */
    public void joinCall2(final Call call, final ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }

        LiveMeetManager.getInst().setMeetFlags(true, false);

        final LiveMeetManager.OnMeetJoinCallback meetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "joinCall() success.");
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                openCallSession(call, meetId, apiCallback);
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus available) {
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };

        // Only this path checks for an existing session, and it returns without calling
        // apiCallback when one is still in progress.
        if (StringUtils2.isEmpty(call.getMeetId())) {
            if (!ensureCallSessionNull()) {
                return;
            }

            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.topic = ApplicationDelegate.getString(R.string._s_Call, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            config.isUCCall = true;
            LiveMeetManager.getInst().setMeetFlags(true, false);
            LiveMeetManager.getInst().startMeet(config, null, false, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                    if (apiCallback != null) {
                        apiCallback.onError(errCode, errMsg);
                    }
                }

                @Override
                public void onMeetStarted(String meetId) {
                    Log.i(TAG, "joinCall() success.");
                    if (tryCancelCall(apiCallback, null)) {
                        return;
                    }

                    // Records the new meet's id and binder id on the call log together with
                    // CONNECTING, before the session is opened from the started meet.
                    CallSession.updateCallLogWithDetails(call, CallState.CONNECTING, LiveMeetManager.getInst().getMeetId(),
                            LiveMeetManager.getInst().getMeetBinderId(), null);

                    openCallSession(call, meetId, apiCallback);
                }
            }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    // On this path auto-join only checks for cancellation; the session was already
                    // opened from onMeetStarted.
                    tryCancelCall(apiCallback, null);
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError error) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    // Marks the log FAILED without waiting for the result, then leaves or ends the
                    // meet.
                    CallSession.updateCallLogStatus(call, CallState.FAILED, null);
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            });
        } else {
            LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    if (tryCancelCall(apiCallback, null)) {
                        return;
                    }

                    if (!StringUtils2.isEmpty(call.getMeetId())) {
                        CallSession.updateCallLogStatus(call, CallState.CONNECTED, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (apiCallback != null) {
                                    apiCallback.onError(errorCode, errorMessage);
                                }
                                LiveMeetManager.getInst().leaveOrEndMeet(null);
                            }
                        });
                    }
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError error) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    CallSession.updateCallLogStatus(call, CallState.FAILED, null);
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            };
            // The join is attempted only after the CONNECTING update succeeds; if it fails, the
            // error is reported and no meet is joined.
            CallSession.updateCallLogStatus(call, CallState.CONNECTING, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    LiveMeetManager.getInst().joinUCCall(call.getMeetId(), meetJoinCallback, audioAutoJoinCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Returns true only for a callback marked canceled, after leaving or ending the meet,
     * optionally updating the given log through a fresh interactor that does not depend on
     * setListener state, and removing the mark so the cancellation is acted on once. Callers must
     * return immediately on true; a null callback is never canceled.
     */
    final boolean tryCancelCall(ApiCallback<CallSession> apiCallback, UserCallLog callLog) {
        if (isCanceled(apiCallback)) {
            Log.i(TAG, "tryCancelCall: cancel -> {}", apiCallback);
            if (callLog != null) {
                // update call status to CANCELED
                Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", callLog);
                InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, 200, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "tryCancelCall: errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }
            LiveMeetManager.getInst().leaveOrEndMeet(null);

            removeCanceledCallback(apiCallback);

            return true;
        } else {
            return false;
        }
    }

    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback == null) {
            return;
        }
        Log.i(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
        // Removal uses the same hashCode key as isCanceled, so the entry matched is the one
        // recorded for an object with that hash.
        canceledCallbacks.delete(apiCallback.hashCode());
    }

    private boolean isCanceled(ApiCallback<CallSession> apiCallback) {
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }

    /**
     * If there is an call session, ensure it is invalid and reset the call session.
     *
     * @return {@code true} if there is no valid call session, {@code false} otherwise.
     */
    private boolean ensureCallSessionNull() {
        if (callSession == null) {
            return true;
        }
        MeetSession meetSession = callSession.getMeetSession();
        // A session counts as active only while its meet reports in progress; a missing meet
        // session or meet is treated as stale.
        if (meetSession != null && meetSession.getMeet() != null && meetSession.getMeet().isInProgress()) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        } else {
            Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
            // Clearing a stale incoming call tied to the dropped session keeps it from blocking
            // handleIncomingCall later.
            if (incomingCall != null && incomingCall.equals(callSession.getCall())) {
                Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
                incomingCall = null;
            }
            callSession = null;
            return true;
        }
    }

    /**
     * Queries the meet's binder and wraps it with the call into the shared session. On error only
     * the callback is told; the meet is left as it is.
     */
    private void openCallSession(final Call call, final String meetId, final ApiCallback<CallSession> apiCallback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder meetBinder) {
                Log.i(TAG, "queryMeet: completed");
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }
                MeetSessionImpl meetSession = new MeetSessionImpl(meetBinder);
                callSession = new CallSession(call, meetSession);
                if (apiCallback != null) {
                    apiCallback.onCompleted(callSession);
                }
            }

            @Override
            public void onError(int op, String msg) {
                Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", op, msg);
                if (apiCallback != null) {
                    apiCallback.onError(op, msg);
                }
            }
        });
    }

    /**
     * Subscribes a temporary contacts interactor and returns the first contact whose unique id and
     * org id both match, with TextUtils.equals treating two nulls as equal; if no contact matches,
     * the callback receives null. apiCallback is dereferenced without a null check, so callers
     * must pass one.
     */
    public void getContactWithUniqueId(final String uniqueId, final String orgId, final ApiCallback<User> apiCallback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, apiCallback);
        final UserContactsInteractor userContactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        userContactsInteractor.init(SdkFactory.getBinderSdk(), null);
        userContactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", contacts.size());

                UserImpl uContact = null;
                for (UserContact contact : contacts) {
                    if (contact != null && TextUtils.equals(uniqueId, contact.getUniqueId()) && TextUtils.equals(orgId, contact.getOrgId())) {
                        uContact = new UserImpl(contact);
                        break;
                    }
                }
                userContactsInteractor.cleanup();
                apiCallback.onCompleted(uContact);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Marks the call DECLINED and forwards the outcome; incomingCall is not touched here and is
     * released only when an update for the call reaches onUserCallLogsUpdated.
     */
    public void rejectCall2(Call call, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        CallSession.updateCallLogStatus(call, CallState.DECLINED, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Looks up the ContactsSearchApi cache, which setListener initialises, and returns null when
     * no contact has that number.
     */
    public User findContactByPhone(String phoneNumber) {
        UserObject user = ContactsSearchApi.getInstance().getContactByPhoneNum(phoneNumber);
        User u = null;
        if (user != null) {
            u = new UserImpl(user);
        }

        return u;
    }

    /**
     * Same lookup keyed by user id; a miss returns null rather than throwing.
     */
    public User findContactByUserId(String userId) {
        UserObject user = ContactsSearchApi.getInstance().getContactByUserId(userId);
        User u = null;
        if (user != null) {
            u = new UserImpl(user);
        }
        return u;
    }

    /**
     * An empty user id does nothing and never calls back; a success that yields a null contact is
     * also not reported.
     */
    public void addContact(final String userId, final ApiCallback<User> callback) {
        if (!StringUtils2.isEmpty(userId)) {
            ContactsSearchApi.getInstance().addContactWithUserId(userId, new Interactor.Callback<UserContact>() {
                @Override
                public void onCompleted(UserContact userContact) {
                    Log.i(TAG, "addContactWithUserId: completed");
                    if (callback != null && userContact != null) {
                        callback.onCompleted(new UserImpl(userContact));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

}
