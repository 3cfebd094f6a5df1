/*
 * Adapts an engine-level call service to the SDK's CallService and CallControl interfaces, with
 * every call addressed by its unique id. The constructor installs five inner adapters on the
 * engine service. When the engine reports a new call, the call is stored in ongoingCalls and an
 * SDK wrapper in callWrappers. Later engine events are re-dispatched to the registered SDK
 * listeners, with the wrapper in place of the engine call. Per-call operations look the id up in
 * ongoingCalls and delegate, doing nothing or returning a fallback for unknown ids. Placing a call
 * with a result listener can route through a self-managed or system-managed Telecom
 * ConnectionService, whose outcome arrives later through connectionServiceCallSuccess or
 * connectionServiceCallFailure.
 */
package com.evrizo.engine.sdk.impl;

import android.content.Context;

import com.evrizo.engine.CallConferenceRequest;
import com.evrizo.engine.CallParties;
import com.evrizo.engine.ICall;
import com.evrizo.engine.TransferStatus;
import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.AudioControllerCS;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallConferenceListener;
import com.evrizo.engine.sdk.CallControlListener;
import com.evrizo.engine.sdk.CallDtmfToneListener;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallOperationResultListener;
import com.evrizo.engine.sdk.CallParty;
import com.evrizo.engine.sdk.CallPresentationListener;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.CallsInterceptor;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.telecom.impl.SelfManagedTelecomConnectionServiceImpl;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectionServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallServiceImpl implements CallService, CallControl
{
    private static final String LOG_TAG = "CallService";
    private final Context context;
    /**
     * Engine service that does the real call work; placeCall, isPlaceCallAllowed and pending-call
     * reports go straight to it, and per-call actions go to the engine Call objects it creates.
     */
    private final com.evrizo.engine.CallService callService;
    /**
     * These five adapters are created and handed to the engine in the constructor, and the final
     * fields keep them referenced for the lifetime of this service.
     */
    private final com.evrizo.engine.CallLifecycleListener callLifecycleListener;
    private final com.evrizo.engine.CallStateListener callStateListener;
    private final com.evrizo.engine.CallControlListener callControlListener;
    private final com.evrizo.engine.CallConferenceListener callConferenceListener;
    private final com.evrizo.engine.CallDtmfToneListener callDtmfToneListener;
    /**
     * Set true in the constructor and false in clean(); only isActive() reads it.
     */
    private boolean isActive;
    /**
     * Engine calls keyed by unique id: added in onCallCreated, removed in onCallTerminated,
     * emptied by clean(). Almost every per-call method tests membership here first, so an id
     * missing from this map is treated as a call that does not exist.
     */
    private final HashMap<String, com.evrizo.engine.Call> ongoingCalls = new HashMap<>();
    /**
     * SDK wrapper for each id in ongoingCalls, added and removed at the same points, so both maps
     * hold the same keys. Listeners, getCall and placeCall hand out these wrappers, never the
     * engine objects.
     */
    private final HashMap<String, CallImpl> callWrappers = new HashMap<>();
    /**
     * Copy-on-write lists let a dispatch loop iterate a snapshot, so a listener may register or
     * unregister during a callback without a ConcurrentModificationException; the new entry simply
     * misses the event in progress.
     */
    private final CopyOnWriteArrayList<CallLifecycleListener> callLifecycleListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CallStateListener> callStateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CallControlListener> callControlListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CallConferenceListener> callConferenceListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CallDtmfToneListener> callDtmfToneListeners = new CopyOnWriteArrayList<>();
    /**
     * Interceptors are told before and after each answer, decline and hangup on a known call.
     */
    private final CopyOnWriteArrayList<CallsInterceptor> callsInterceptors = new CopyOnWriteArrayList<>();
    /**
     * Result listeners for calls placed through a ConnectionService, keyed by the random request
     * id from placeCall and removed once the success or failure report for that id arrives.
     */
    private final HashMap<String, CallOperationResultListener> mCallOperationResultListeners = new HashMap<>();
    private final CopyOnWriteArrayList<CallPresentationListener> callPresentationListeners = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt on every run of initSelfManagedConnectionService: AudioControllerCS when the
     * self-managed ConnectionService is enabled, AudioController otherwise.
     */
    private AudioController audioController;
    /**
     * Both ConnectionService objects are created lazily, the first time their mode is enabled or,
     * for the self-managed one, also when it is turned off.
     */
    private SelfManagedTelecomConnectionServiceImpl mSelfManagedTelecomConnectionService;
    private TelecomConnectionServiceImpl mSystemManagedTelecomConnectionService;

    private class CallDtmfToneListenerImpl extends com.evrizo.engine.CallDtmfToneListener
    {
        @Override
        public void onDtmfTone(com.evrizo.engine.Call call, ICall.DtmfTone toneValue)
        {
            LogUtils.d(LOG_TAG, "onDtmfTone for call - " + call.getUniqueId() + " , " + toneValue);
            for (CallDtmfToneListener callDtmfToneListener : callDtmfToneListeners) {
                // Tones are mapped by position: the engine tone's swigValue() indexes
                // Call.DtmfTones.values(), so swigValue 3 yields the fourth SDK constant. The two
                // enums must share their order and size. The wrapper comes from callWrappers and
                // is null for an id that was never created.
                callDtmfToneListener.onDtmfTone(getCallObject(call.getUniqueId()), Call.DtmfTones.values()[toneValue.swigValue()]);
            }
        }
    }

    /**
     * Forwards every engine conference callback to each registered SDK listener, swapping the
     * engine call for its wrapper.
     */
    private class CallConferenceListenerImpl extends com.evrizo.engine.CallConferenceListener
    {
        @Override
        public void onConferenceCreated(com.evrizo.engine.Call call)
        {
            for (CallConferenceListener callConferenceListener : callConferenceListeners) {
                callConferenceListener.onConferenceCreated(getCallObject(call.getUniqueId()));
            }
        }

        @Override
        public void onConferenceLeave(com.evrizo.engine.Call call)
        {
            for (CallConferenceListener callConferenceListener : callConferenceListeners) {
                callConferenceListener.onConferenceLeave(getCallObject(call.getUniqueId()));
            }
        }

        @Override
        public void onConferenceParticipantJoined(com.evrizo.engine.Call call, String participantId)
        {
            for (CallConferenceListener callConferenceListener : callConferenceListeners) {
                callConferenceListener.onConferenceParticipantJoined(getCallObject(call.getUniqueId()), participantId);
            }
        }

        @Override
        public void onConferenceParticipantLeft(com.evrizo.engine.Call call, String participantId)
        {
            for (CallConferenceListener callConferenceListener : callConferenceListeners) {
                callConferenceListener.onConferenceParticipantLeft(getCallObject(call.getUniqueId()), participantId);
            }
        }

        @Override
        public void onConferenceRequestFailed(com.evrizo.engine.Call call, CallConferenceRequest conferenceRequest)
        {
            for (CallConferenceListener callConferenceListener : callConferenceListeners) {
                // The request kind is translated by position, with swigValue() used as the index
                // into the SDK enum's values(), so both enums must list their constants in the
                // same order.
                callConferenceListener.onConferenceRequestFailed(getCallObject(call.getUniqueId()), CallConferenceListener.CallConferenceRequest.values()[conferenceRequest.swigValue()]);
            }
        }

        @Override
        public void onConferenceRequestSucceeded(com.evrizo.engine.Call call, CallConferenceRequest conferenceRequest, String reason)
        {
            for (CallConferenceListener callConferenceListener : callConferenceListeners) {
                callConferenceListener.onConferenceRequestSucceeded(getCallObject(call.getUniqueId()), CallConferenceListener.CallConferenceRequest.values()[conferenceRequest.swigValue()], reason);
            }
        }
    }

    /**
     * Unlike the other adapters, this one acts on the call before telling listeners: it answers,
     * holds or resumes the wrapper itself. Requests for an id with no wrapper are dropped without
     * any notification.
     */
    private class CallControlListenerImpl extends com.evrizo.engine.CallControlListener
    {
        @Override
        public void onCallAnswerRequested(com.evrizo.engine.Call call)
        {
            com.evrizo.engine.sdk.Call callObject = getCall(call.getUniqueId());
            if (callObject != null) {
                // The answer goes through the wrapper before listeners are notified, so listeners
                // learn of a request that has already been carried out.
                callObject.answer();
                LogUtils.d(LOG_TAG, "onCallAnswerRequested for call - " + call.getUniqueId());
                for (CallControlListener callControlListener : callControlListeners) {
                    callControlListener.onCallAnswerRequested(callObject);
                }
            }
        }

        @Override
        public void onCallHoldRequested(com.evrizo.engine.Call call)
        {
            com.evrizo.engine.sdk.Call callObject = getCall(call.getUniqueId());
            if (callObject != null) {
                LogUtils.d(LOG_TAG, "onCallHoldRequested for call - " + call.getUniqueId());
                callObject.hold();
                for (CallControlListener callControlListener : callControlListeners) {
                    callControlListener.onCallHoldRequested(callObject);
                }
            }
        }

        @Override
        public void onCallResumeRequested(com.evrizo.engine.Call call)
        {
            com.evrizo.engine.sdk.Call callObject = getCall(call.getUniqueId());
            if (callObject != null) {
                LogUtils.d(LOG_TAG, "onCallResumeRequested for call - " + call.getUniqueId());
                callObject.resume();
                for (CallControlListener callControlListener : callControlListeners) {
                    callControlListener.onCallResumeRequested(callObject);
                }
            }
        }
    }

    /**
     * Forwards each engine state callback to every registered SDK state listener, replacing the
     * engine call with its wrapper.
     */
    private class CallStateListenerImpl extends com.evrizo.engine.CallStateListener
    {
        @Override
        public void onCallCapabilitiesChanged(com.evrizo.engine.Call call)
        {
            for (CallStateListener callStateListener : callStateListeners) {
                callStateListener.onCallCapabilitiesChanged(getCallObject(call.getUniqueId()));
            }
        }

        @Override
        public void onCallDurationChanged(com.evrizo.engine.Call call, long durationInSeconds)
        {
            for (CallStateListener callStateListener : callStateListeners) {
                callStateListener.onCallDurationChanged(getCallObject(call.getUniqueId()), durationInSeconds);
            }
        }

        @Override
        public void onCallQualityChanged(com.evrizo.engine.Call call, double qualityOfExperience)
        {
            for (CallStateListener callStateListener : callStateListeners) {
                callStateListener.onCallQualityChanged(getCallObject(call.getUniqueId()), qualityOfExperience);
            }
        }

        @Override
        public void onCallRemotePartyChanged(com.evrizo.engine.Call call)
        {
            for (CallStateListener callStateListener : callStateListeners) {
                callStateListener.onCallRemotePartyChanged(getCallObject(call.getUniqueId()));
            }
        }

        @Override
        public void onCallStateChanged(com.evrizo.engine.Call call, ICall.CallState callState)
        {
            for (CallStateListener callStateListener : callStateListeners) {
                // The engine state is mapped by index into Call.CallStates.values(), so the SDK
                // enum must keep the engine's order; for example, swigValue 0 becomes the first
                // SDK state.
                callStateListener.onCallStateChanged(getCallObject(call.getUniqueId()), Call.CallStates.values()[callState.swigValue()]);
            }
        }

        @Override
        public void onCallTransferStatusChanged(com.evrizo.engine.Call call, TransferStatus referStatus)
        {
            for (CallStateListener callStateListener : callStateListeners) {
                // Uses the same positional mapping as the other enums: swigValue() indexes
                // CallStateListener.TransferStatus.values().
                callStateListener.onCallTransferStatusChanged(getCallObject(call.getUniqueId()), CallStateListener.TransferStatus.values()[referStatus.swigValue()]);
            }
        }
    }

    /**
     * The only code that adds to or removes from ongoingCalls and callWrappers, which keeps the
     * two maps in step.
     */
    private class CallLifecycleListenerImpl extends com.evrizo.engine.CallLifecycleListener
    {
        @Override
        public void onCallCreated(com.evrizo.engine.Call call)
        {
            // The engine call is stored first, so wrapper methods that delegate back through this
            // service by id find it at once.
            ongoingCalls.put(call.getUniqueId(), call);
            // The wrapper class is chosen from the self-managed state at creation time. Toggling
            // the mode later does not replace wrappers that already exist.
            if (SelfManagedTelecomConnectionServiceImpl.isEnabled(context)) {
                callWrappers.put(call.getUniqueId(), new CallImplCS(call.getUniqueId(), CallServiceImpl.this));
            }
            else {
                callWrappers.put(call.getUniqueId(), new CallImpl(call.getUniqueId(), CallServiceImpl.this));
            }
            // Listeners are notified only after both maps are filled, so they can call getCall or
            // any per-call getter on the new id.
            notifyOnCallCreated(callWrappers.get(call.getUniqueId()));
        }

        @Override
        public void onCallTerminated(com.evrizo.engine.Call call)
        {
            // Listeners are notified before the entries are removed, so during onCallTerminated
            // the per-call getters still answer for this id. Afterwards, getCallState reports
            // Terminated.
            notifyOnCallTerminated(callWrappers.get(call.getUniqueId()));
            ongoingCalls.remove(call.getUniqueId());
            callWrappers.remove(call.getUniqueId());
        }
    }

    /**
     * Enabling creates the system-managed service on first use, enables it and attaches it as a
     * lifecycle listener. The contains check in registerCallServiceListener stops repeated enables
     * from adding it twice. Disabling before the service was ever created does nothing.
     */
    private void activateSystemManagedConnectionService(boolean enable)
    {
        if (enable) {
            if (mSystemManagedTelecomConnectionService == null) {
                mSystemManagedTelecomConnectionService = new TelecomConnectionServiceImpl(context);
            }
            mSystemManagedTelecomConnectionService.enableTelecomConnectionService();
            registerCallServiceListener(mSystemManagedTelecomConnectionService);
        }
        else {
            if (mSystemManagedTelecomConnectionService != null) {
                unregisterCallServiceListener(mSystemManagedTelecomConnectionService);
                mSystemManagedTelecomConnectionService.disableTelecomConnectionService();
            }
        }
    }

    /**
     * Same lookup as getCall: it returns the wrapper for the id, or null when the id is unknown.
     */
    private com.evrizo.engine.sdk.Call getCallObject(String uniqueId)
    {
        return callWrappers.get(uniqueId);
    }

    /**
     * Enables or disables the self-managed ConnectionService, then rebuilds the audio controller
     * and the lifecycle registration to match whatever state results.
     */
    private void initSelfManagedConnectionService(boolean enable)
    {
        LogUtils.d(LOG_TAG, "initSelfManagedConnectionService enable : " + enable);

        // The instance is created even when disabling, so the disable call and the unregister
        // below always have an object to work on.
        if(mSelfManagedTelecomConnectionService == null)
            mSelfManagedTelecomConnectionService = new SelfManagedTelecomConnectionServiceImpl(context);

        if(enable)
        {
            // Enabling is skipped when isEnabled(context) already reports true, so calling with
            // true a second time does not re-enable the service.
            if (SelfManagedTelecomConnectionServiceImpl.isEnabled(context) == false)
                mSelfManagedTelecomConnectionService.enableTelecomConnectionService();
        }
        else
            mSelfManagedTelecomConnectionService.disableTelecomConnectionService();

        // The old controller's callbacks are cleared before the reference is dropped, so at most
        // one controller built here keeps callbacks registered.
        if (audioController != null) {
            audioController.clearCallbacks();
        }
        audioController = null;

        // The state is read again after the enable or disable step, so the controller type and
        // registration follow the actual result rather than the flag passed in. For example, if
        // enable is true but isEnabled still returns false, a plain AudioController is built and
        // the service is unregistered.
        boolean isSelfManagedConnectionServiceEnabled = SelfManagedTelecomConnectionServiceImpl.isEnabled(context);
        if (isSelfManagedConnectionServiceEnabled) {
            audioController = new AudioControllerCS(context, this);
        } else {
            audioController = new AudioController(context, this);
        }

        if (isSelfManagedConnectionServiceEnabled) {
            LogUtils.i(LOG_TAG, "Self-managed ConnectionService enabled.");
            registerCallServiceListener(mSelfManagedTelecomConnectionService);
        }
        else {
            unregisterCallServiceListener(mSelfManagedTelecomConnectionService);
            LogUtils.i(LOG_TAG, "Self-managed ConnectionService NOT enabled.");
        }
    }

    /**
     * Each listener gets the wrapper; for a wrapper missing from callWrappers, listeners receive
     * null.
     */
    private void notifyOnCallCreated(com.evrizo.engine.sdk.Call call)
    {
        for (CallLifecycleListener listener : callLifecycleListeners) {
            listener.onCallCreated(call);
        }
    }

    private void notifyOnCallTerminated(com.evrizo.engine.sdk.Call call)
    {
        for (CallLifecycleListener listener : callLifecycleListeners)
            listener.onCallTerminated(call);
    }

    /**
     * Reads both ConnectionService preferences from EngineFactory. Self-managed wins when both are
     * true, and each branch explicitly switches the other mode off.
     * initSelfManagedConnectionService runs on every path, so an audio controller always exists
     * after this method returns.
     */
    private void setupAudioControllerAndConnectionService()
    {
        boolean isSystemManagedConnectionService = EngineFactory.getInstance(context).isUseSystemManagedConnectionService();
        boolean isSelfManagedConnectionService = EngineFactory.getInstance(context).isUseSelfManagedConnectionService();
        LogUtils.d(LOG_TAG, "isSelfManagedConnectionService : " + isSelfManagedConnectionService + " , isSystemManagedConnectionService : " + isSystemManagedConnectionService);
        if (isSelfManagedConnectionService)
        {
            activateSystemManagedConnectionService(false);
            initSelfManagedConnectionService(true);
        } else if (isSystemManagedConnectionService)
        {
            initSelfManagedConnectionService(false);
            activateSystemManagedConnectionService(true);
        }
        else {
            initSelfManagedConnectionService(false);
            activateSystemManagedConnectionService(false);
        }
    }

    /**
     * The order matters. The adapters are built and installed on the engine before
     * setupAudioControllerAndConnectionService, and that setup runs last because the audio
     * controllers it builds receive this service.
     */
    public CallServiceImpl(Context context, com.evrizo.engine.CallService callService)
    {
        this.callService = callService;
        this.context = context;

        callLifecycleListener = new CallLifecycleListenerImpl();
        callStateListener = new CallStateListenerImpl();
        callControlListener = new CallControlListenerImpl();
        callConferenceListener = new CallConferenceListenerImpl();
        callDtmfToneListener = new CallDtmfToneListenerImpl();

        // After these calls, every engine event for any call flows through the inner adapter
        // classes above.
        callService.setCallLifecycleListener(callLifecycleListener);
        callService.setCallStateListener(callStateListener);
        callService.setCallControlListener(callControlListener);
        callService.setCallConferenceListener(callConferenceListener);
        callService.setCallDtmfToneListener(callDtmfToneListener);
        isActive = true;

        //Check ConnectionService type and initialize corresponding AudioController
        setupAudioControllerAndConnectionService();
    }

    /**
     * Duplicates are rejected using equals() through contains(), so adding the same interceptor
     * twice leaves a single entry.
     */
    @Override
    public void addCallsInterceptor(CallsInterceptor callsInterceptor)
    {
        if(!callsInterceptors.contains(callsInterceptor))
            callsInterceptors.add(callsInterceptor);
    }

    @Override
    public void addParticipant(String uniqueId, String destination)
    {
        if(ongoingCalls.containsKey(uniqueId) && ongoingCalls.containsKey(destination))
            ongoingCalls.get(uniqueId).addParticipant(ongoingCalls.get(destination));
    }

    @Override
    public void answer(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
        {
            for (CallsInterceptor interceptor: callsInterceptors)
                interceptor.onAnswering(uniqueId);

            audioController.prepareConnectedCall();
            ongoingCalls.get(uniqueId).answer();

            for (CallsInterceptor interceptor: callsInterceptors)
                interceptor.onAnswered(uniqueId);
        }
    }

    @Override
    public boolean canAdd(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canAdd();
    }

    @Override
    public boolean canAnswer(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canAnswer();
    }

    @Override
    public boolean canHangup(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canHangup();
    }

    @Override
    public boolean canHold(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canHold();
    }

    @Override
    public boolean canLeave(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canLeave();
    }

    @Override
    public boolean canRecord(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canRecord();
    }

    @Override
    public boolean canRemove(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canRemove();
    }

    @Override
    public boolean canResume(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canResume();
    }

    @Override
    public boolean canSendDtmf(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canSendDtmf();
    }

    @Override
    public boolean canTransfer(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).canTransfer();
    }

    /**
     * Only lifecycle listeners are cleared. The other listener lists, the interceptors and the
     * pending result listeners remain. Ongoing calls are dropped without onCallTerminated being
     * sent, and of the two ConnectionService objects, only the self-managed one is disabled here.
     */
    protected void clean()
    {
        LogUtils.d(LOG_TAG, "clean()");
        isActive = false;
        callLifecycleListeners.clear();
        ongoingCalls.clear();
        callWrappers.clear();

        if(mSelfManagedTelecomConnectionService != null)
            mSelfManagedTelecomConnectionService.disableTelecomConnectionService();
    }

    /**
     * Every failure report is passed on as NotPermitted, whatever the cause. The entry is removed
     * once used, so a second report for the same id only logs an error.
     */
    public void connectionServiceCallFailure(String requestId)
    {
        CallOperationResultListener resultListener = mCallOperationResultListeners.get(requestId);
        if(resultListener != null)
        {
            resultListener.callOperationFailure(CallOperationResultListener.FailureReasons.NotPermitted);
            mCallOperationResultListeners.remove(requestId);
        }
        else
            LogUtils.e(LOG_TAG, "connectionServiceCallFailure - no result listener found for id " + requestId);
    }

    /**
     * Hands the listener the call it receives and then forgets the request id. An id with no
     * pending listener only produces an error log.
     */
    public void connectionServiceCallSuccess(String requestId, Call call)
    {
        CallOperationResultListener resultListener = mCallOperationResultListeners.get(requestId);
        if(resultListener != null)
        {
            resultListener.callOperationSuccess(call);
            mCallOperationResultListeners.remove(requestId);
        }
        else
            LogUtils.e(LOG_TAG, "connectionServiceCallSuccess - no result listener found for id " + requestId);
    }

    /**
     * Incoming-call UI requests for an id with no wrapper are dropped. Otherwise every
     * presentation listener is asked to show the call.
     */
    public void connectionServiceOnShowIncomingCallUi(String callUniqueId)
    {
        Call call = getCall(callUniqueId);
        if(call != null)
        {
            for (CallPresentationListener listener: callPresentationListeners)
                listener.onShowIncomingCallUi(call);
        }
    }

    @Override
    public void decline(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
        {
            for (CallsInterceptor interceptor: callsInterceptors)
                interceptor.onDeclining(uniqueId);

            ongoingCalls.get(uniqueId).decline();

            for (CallsInterceptor interceptor: callsInterceptors)
                interceptor.onDeclined(uniqueId);
        }
    }

    /**
     * The returned controller is replaced whenever the self-managed mode is set, so callers should
     * fetch it again rather than keep an old reference.
     */
    protected AudioController getAudioController() { return audioController; }

    @Override
    public Call getCall(String uniqueId)
    {
        return callWrappers.get(uniqueId);
    }

    @Override
    public String getCallId(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getCallId();

        return null;
    }

    @Override
    public ICall.CallState getCallState(String uniqueId)
    {
    	if(ongoingCalls.containsKey(uniqueId))
    		return ongoingCalls.get(uniqueId).getCallState();
    	
    	return ICall.CallState.Terminated;
    }

    @Override
    public List<Call> getCalls()
    {
        List<Call> calls = new ArrayList<>();

        for (com.evrizo.engine.Call call : ongoingCalls.values())
            calls.add(callWrappers.get(call.getUniqueId()));

        return calls;
    }

    @Override
    public String getCtiCallId(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getCtiCallId();

        return null;
    }

    @Override
    public long getDuration(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getDuration();

        return 0;
    }

    @Override
    public com.evrizo.engine.sdk.Call.CallFailure getLastCallFailure(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return Call.CallFailure.values()[ongoingCalls.get(uniqueId).getLastCallFailure().swigValue()];

        return Call.CallFailure.UnknownFailure;
    }

    @Override
    public String getLastCallFailureReason(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getLastCallFailureReason();

        return "UnknownFailure";
    }

    @Override
    public List<CallParty> getParticipants(String uniqueId)
    {
        List<CallParty> list = new ArrayList<>();

        if(ongoingCalls.containsKey(uniqueId))
        {
            CallParties parties = ongoingCalls.get(uniqueId).getParticipants();
            for (int i = 0 ; i < parties.size() ; i++)
            {
                com.evrizo.engine.CallParty  p = parties.get(i);
                CallParty party = new CallParty(p.getParticipantId(), p.getRemotePartyId(), p.getRemotePartyDisplayName(), p.getRemotePartyDisplayNumber());
                list.add(party);
            }
        }

        return list;
    }

    @Override
    public String getRemotePartyDisplayName(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getRemotePartyDisplayName();

        return null;
    }

    @Override
    public String getRemotePartyDisplayNumber(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getRemotePartyDisplayNumber();

        return null;
    }

    @Override
    public String getRemotePartyId(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getRemotePartyId();

        return null;
    }

    @Override
    public long getStartTime(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getStartTime();

        return 0;
    }

    @Override
    public String getUniqueId(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            return ongoingCalls.get(uniqueId).getUniqueId();

        return null;
    }

    @Override
    public void hangup(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
        {
            for (CallsInterceptor interceptor: callsInterceptors)
                interceptor.onHangingUp(uniqueId);

            ongoingCalls.get(uniqueId).hangup();

            for (CallsInterceptor interceptor: callsInterceptors)
                interceptor.onHungUp(uniqueId);
        }
    }

    @Override
    public void hold(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).hold();
    }

    @Override
    public boolean isActive()
    {
        return isActive;
    }

    @Override
    public boolean isConference(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).isConference();
    }

    @Override
    public boolean isIncoming(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).isIncoming();
    }

    @Override
    public boolean isMuted(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).isMuted();
    }

    @Override
    public boolean isPending(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).isPending();
    }

    @Override
    public boolean isPlaceCallAllowed() {
        return callService.isPlaceCallAllowed();
    }

    @Override
    public boolean isRecording(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).isRecording();
    }

    @Override
    public boolean isReferred(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).isReferred();
    }

    @Override
    public boolean isTransferring(String uniqueId)
    {
        return ongoingCalls.containsKey(uniqueId) && ongoingCalls.get(uniqueId).isTransferring();
    }

    @Override
    public void leaveConference(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).leaveConference();
    }

    @Override
    public void mute(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).mute();
    }

    @Override
    public Call placeCall(String destination)
    {
        return placeCall(destination, 0);
    }

    /**
     * Returns the wrapper stored under the new call's id. That is null if onCallCreated has not
     * recorded the call by the time the engine's placeCall returns.
     */
    public Call placeCall(String destination, int stream)
    {
        com.evrizo.engine.Call call = callService.placeCall(destination);
        if (call != null)
        {
            return callWrappers.get(call.getUniqueId());
        }
        return null;
    }

    @Override
    public Call placeCall(String destination, String ctiCallId, CallOperationResultListener callOperationResultListener) {
        if(SelfManagedTelecomConnectionServiceImpl.isEnabled(context))
        {
            // A random UUID keys the pending listener, and the same id travels through the
            // ConnectionService back to connectionServiceCallSuccess or
            // connectionServiceCallFailure.
            String stackAssignedId = UUID.randomUUID().toString();
            mCallOperationResultListeners.put(stackAssignedId, callOperationResultListener);
            //Place call through ConnectionService
            if(!mSelfManagedTelecomConnectionService.placeCall(destination, ctiCallId, stackAssignedId))
            {
                LogUtils.e(LOG_TAG, "placeCall - placing call via Self-managed ConnectionService failed!");
                // When the service refuses the request, the pending entry is removed, and the
                // listener is not called on this path.
                mCallOperationResultListeners.remove(stackAssignedId);
            }

            return null;
        }
        // When system-managed calling is enabled but no service object was created yet, this
        // branch stores no listener and still returns null.
        if(TelecomConnectionServiceImpl.isEnabled(context))
        {
            //Placing call through system-managed ConnectionService is enabled
            if(mSystemManagedTelecomConnectionService != null)
            {
                String stackAssignedId = UUID.randomUUID().toString();
                mCallOperationResultListeners.put(stackAssignedId, callOperationResultListener);
                if(!mSystemManagedTelecomConnectionService.placeCall(destination, ctiCallId, stackAssignedId))
                {
                    LogUtils.e(LOG_TAG, "placeCall - placing call via System-managed ConnectionService failed!");
                    mCallOperationResultListeners.remove(stackAssignedId);
                }
            }
            return null;
        }
        else
        {
            // Direct path: a null call from the engine becomes a failure with reason Unknown;
            // otherwise the listener receives the same wrapper that is returned.
            LogUtils.i(LOG_TAG, "placeCall - cannot use ConnectionService, placing call directly.");
            Call call = placeCall(destination);
            if(call == null)
            {
                //Call failed
                LogUtils.i(LOG_TAG, "placeCall - place call failed");
                callOperationResultListener.callOperationFailure(CallOperationResultListener.FailureReasons.Unknown);
            }
            else
            {
                //Call established
                LogUtils.i(LOG_TAG, "placeCall - place call succeeded");
                callOperationResultListener.callOperationSuccess(call);
            }
            return call;
        }
    }

    public Call placeVoipCall(String destination)
    {
        return placeVoipCall(destination, 0);
    }

    /**
     * Unlike placeCall(destination, stream), this passes stream to the engine. The wrapper is
     * reached by first finding the engine call in ongoingCalls and then using its unique id.
     */
    public Call placeVoipCall(String destination, int stream)
    {
        com.evrizo.engine.Call call = callService.placeCall(destination, stream);
        if (call == null)
            return null;
        return callWrappers.get(ongoingCalls.get(call.getUniqueId()).getUniqueId());
    }

    /**
     * Each register method adds a listener only if an equal one is not already present, so
     * repeated registration never causes duplicate callbacks.
     */
    @Override
    public void registerCallConferenceListener(CallConferenceListener listener)
    {
        if(!callConferenceListeners.contains(listener))
            callConferenceListeners.add(listener);
    }

    @Override
    public void registerCallControlListener(CallControlListener listener)
    {
        if(!callControlListeners.contains(listener))
            callControlListeners.add(listener);
    }

    @Override
    public void registerCallDtmfToneListener(CallDtmfToneListener listener)
    {
        if(!callDtmfToneListeners.contains(listener))
            callDtmfToneListeners.add(listener);
    }

    @Override
    public void registerCallPresentationListener(CallPresentationListener listener)
    {
        if(!callPresentationListeners.contains(listener))
            callPresentationListeners.add(listener);
    }

    @Override
    public void registerCallServiceListener(CallLifecycleListener callLifecycleListener)
    {
        if(!callLifecycleListeners.contains(callLifecycleListener))
            callLifecycleListeners.add(callLifecycleListener);
    }

    @Override
    public void registerCallStateListener(CallStateListener listener)
    {
        if(!callStateListeners.contains(listener))
            callStateListeners.add(listener);
    }

    /**
     * Removing an interceptor that is not present does nothing.
     */
    @Override
    public void removeCallsInterceptor(CallsInterceptor callsInterceptor)
    {
        callsInterceptors.remove(callsInterceptor);
    }

    @Override
    public void removeParticipant(String uniqueId, String remotePartyId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).removeParticipant(remotePartyId);
    }

    @Override
    public void reportPendingIncomingCallFromPushPayload(String uniqueId, String
            remotePartyId, String remotePartyDisplayName, String remotePartyDisplayNumber,
                                                         String callIdsFromServer, int presentationType)
    {
        callService.reportPendingIncomingCall(uniqueId, remotePartyId, remotePartyDisplayName, remotePartyDisplayNumber, callIdsFromServer, presentationType);
    }

    @Override
    public void resume(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).resume();
    }

    @Override
    public void sendDtmf(ICall.DtmfTone tone, String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).sendDtmf(tone);
    }

    @Override
    public void setUseSelfManagedConnectionService(boolean enable)
    {
        LogUtils.d(LOG_TAG, "setUseSelfManagedConnectionService : " + enable);

        initSelfManagedConnectionService(enable);
    }

    @Override
    public void setUseSystemManagedConnectionService(boolean enable)
    {
        activateSystemManagedConnectionService(enable);
    }

    @Override
    public void startRecording(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).startRecording();
    }

    @Override
    public void stopRecording(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).stopRecording();
    }

    @Override
    public void transferTo(String destination, String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).transferTo(destination);
    }

    @Override
    public void transferToAttended(String attendedCallUniqueId, String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).transferTo(ongoingCalls.get(attendedCallUniqueId));
    }

    @Override
    public void transferTo(String destination, boolean isAttended, String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).transferTo(destination, isAttended);
    }

    @Override
    public void unMute(String uniqueId)
    {
        if(ongoingCalls.containsKey(uniqueId))
            ongoingCalls.get(uniqueId).unmute();
    }

    @Override
    public void unRegisterCallConferenceListener(CallConferenceListener listener)
    {
        callConferenceListeners.remove(listener);
    }

    @Override
    public void unRegisterCallControlListener(CallControlListener listener)
    {
        callControlListeners.remove(listener);
    }

    @Override
    public void unRegisterCallDtmfToneListener(CallDtmfToneListener listener)
    {
        callDtmfToneListeners.remove(listener);
    }

    @Override
    public void unRegisterCallStateListener(CallStateListener listener)
    {
        callStateListeners.remove(listener);
    }

    @Override
    public void unregisterCallPresentationListener(CallPresentationListener callPresentationListener)
    {
        callPresentationListeners.remove(callPresentationListener);
    }

    @Override
    public void unregisterCallServiceListener(CallLifecycleListener callLifecycleListener)
    {
        callLifecycleListeners.remove(callLifecycleListener);
    }

}
