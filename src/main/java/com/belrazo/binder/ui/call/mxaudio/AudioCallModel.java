/*
 * Implements the audio-call CallModel. Starting a call picks a binder id to attach, starts a meet
 * through LiveMeetManager and waits for audio to auto-join. It then queries the meet binder and
 * wraps it in a CallJoinResult, which becomes MXAudioCallManager's current session and is passed
 * to the callback. Joining an existing call uses the same auto-join step but builds the result
 * straight from the given Meet. Cancelling needs the caller's help: cancelCall records a callback
 * hash in a shared table, and each later asynchronous step checks it, ending the meet and dropping
 * the entry instead of reporting success.
 */
package com.belrazo.binder.ui.call.mxaudio;

import call.CallSession;

import android.util.SparseBooleanArray;

import app.meet.call.CallJoinResult;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

public class AudioCallModel implements CallModel {
    private static final String TAG = AudioCallModel.class.getSimpleName();

    /**
     * Keyed by ApiCallback.hashCode(); a true value marks that call as cancelled. Entries are
     * removed when a step acts on them, and callbacks with equal hash codes share one entry.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    @Override
    public void cancelCall(int callbackHash) {
        // A meet that already exists is ended right away. The flag is still recorded, so callbacks
        // from a start still in progress also stop.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.d(TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }

        Log.d(TAG, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    @Override
    public void startCall(final UserBinder chat, final User user, String meetSubject, CallConfig callConfig, final ApiCallback<CallSession> apiCallback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);

        final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        // With an empty subject the topic is the _Meet string formatted with the current user's
        // first name.
        if (StringUtils.isEmpty(meetSubject)) {
            String topic = ApplicationDelegate.getString(
                    R.string._Meet, UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
            config.topic = topic;
        } else {
            config.topic = meetSubject;
        }
        config.isAudioCall = true;

        // try to find 1-1 chat with user first
        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", user);
        // A given original binder skips the chat lookup and its id is used directly.
        if (callConfig != null && callConfig.originalBinder != null) {
            config.originalBinderId = callConfig.originalBinder.getBinderId();
            startMeetWithConfig(callConfig, config, user, chat, apiCallback);
            return;
        }

        CallSession.findOrStartPrivateChat(user, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.d(TAG, "checkPrivateChatExisting: completed");
                // Nothing has been started yet, so there is no meet to end; only the flag is
                // dropped, and the callback gets neither success nor error.
                if (isCallCanceled(apiCallback)) {
                    Log.w(TAG, "checkPrivateChatExisting: canceled");
                    removeCanceledCallback(apiCallback);
                    return;
                }

                // A null binder starts the meet without originalBinderId.
                if (binder != null) {
                    config.originalBinderId = binder.getBinderId();
                }

                startMeetWithConfig(callConfig, config, user, chat, apiCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}", errorCode, errorMessage);
                // The lookup error is passed on; no meet has been started at this point.
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }

    /**
     * Returns true after ending the meet and dropping the flag when the call was cancelled; the
     * caller must then stop and report nothing.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> apiCallback) {
        if (isCallCanceled(apiCallback)) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
            removeCanceledCallback(apiCallback);
            return true;
        }
        return false;
    }

    private void startMeetWithConfig(CallConfig callConfig, final MxSessionProvider.MxSessionConfig config, final User user, UserBinder chat,
                                          final ApiCallback<CallSession> apiCallback) {
        LiveMeetManager.OnMeetStartCallback onMeetStartCallback = new LiveMeetManager.OnMeetStartCallback() {

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onMeetStarted(final String meetId) {
                Log.d(TAG, "onMeetStarted: completed");
                // The flag is kept here. Success is reported only from the audio auto-join path,
                // which checks again.
                if (isCallCanceled(apiCallback)) {
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }

                if (callConfig != null) {
                    // Audio and video flags are applied only after the meet has started.
                    LiveMeetManager.getInst().setMeetFlags(callConfig.isAudioOn, callConfig.isVideoOn);
                }
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                // The error is reported first, then the meet is ended so a half-started meet is
                // not left running.
                Log.e(TAG, "onAudioAutoJoinFailed: err=", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }

            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined: completed");
                if (tryCancelCall(apiCallback)) {
                    return;
                }

                // The meet id is read from LiveMeetManager at this point, not taken from
                // onMeetStarted.
                queryMeetSession(user, LiveMeetManager.getInst().getMeetId(), apiCallback);
            }
        };

        if (config != null && callConfig != null) {
            // The recording choice comes only from callConfig; without one the config keeps its
            // own default.
            config.autoRecordEnabled = callConfig.isRecordOn;
        }

        // start meet
        if (chat == null) {
            // Without a chat an ad hoc meet is started; with one the meet is started as a
            // scheduled meet in that chat.
            LiveMeetManager.getInst().startMeet(config, null, true, onMeetStartCallback, onAudioAutoJoinCallback);
        } else {
            LiveMeetManager.getInst().startScheduledMeet(chat, config, onMeetStartCallback, onAudioAutoJoinCallback);
        }
    }

    private void queryMeetSession(final User user, String meetId,
                                  final ApiCallback<CallSession> apiCallback) {

        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.d(TAG, "queryMeet: success.");

                // Checked again because a cancel may arrive while the query is running.
                if (tryCancelCall(apiCallback)) {
                    return;
                }

                // Meet and session are both built from the queried binder. The manager's session
                // is set before the callback runs, so the caller can already read it through
                // getInstance.
                MeetImpl meet = new MeetImpl(binder);
                MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                CallJoinResult joinResult = new CallJoinResult(user, meet, meetSession);
                MXAudioCallManager.getInstance().setCallSession(joinResult);

                if (apiCallback != null) {
                    apiCallback.onCompleted(joinResult);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
                // A failed query reports the error and then ends the meet that was already
                // started.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    @Override
    public void joinCall(Meet callMeet, final ApiCallback<CallSession> apiCallback) {

        final Meet meet = callMeet;
        LiveMeetManager.OnMeetJoinCallback onMeetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onMeetJoined(String meetId) {
                Log.d(TAG, "joinCall() success.");
                // As in onMeetStarted, the flag is kept here; onAudioAutoJoined checks it again
                // and clears it.
                if (isCallCanceled(apiCallback)) {
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }

            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined");
                if (tryCancelCall(apiCallback)) {
                    return;
                }

                // Requires callMeet to be a MeetImpl, or the cast throws ClassCastException. The
                // peer is null here, so AudioCallFragment falls back to its arguments for the
                // peer.
                MeetSessionImpl meetSession = new MeetSessionImpl(((MeetImpl) meet).getUserBinder());
                CallJoinResult joinResult = new CallJoinResult(null, meet, meetSession);
                MXAudioCallManager.getInstance().setCallSession(joinResult);
                if (apiCallback != null) {
                    apiCallback.onCompleted(joinResult);
                }
            }
        };

        // callMeet must be non-null because its id is read here.
        LiveMeetManager.getInst().joinMeet(callMeet.getID(), true, onMeetJoinCallback, onAudioAutoJoinCallback);
    }

    @Override
    public void rejectCall(Meet meet, ApiCallback<Void> apiCallback) {

    }

    /**
     * A null callback is never treated as cancelled, so calls made without a callback cannot be
     * stopped through this table.
     */
    private boolean isCallCanceled(ApiCallback<CallSession> apiCallback) {
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }
}
