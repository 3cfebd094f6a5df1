/*
 * Coordinates VoIP calls for the app as a single shared object that receives the call engine's
 * lifecycle and state events. It queues answer or hang-up actions made on calls that are still
 * pending and replays them when a call reaches a given state. It turns engine events into intents
 * that go out through the registered IntentListener, and tracks the unique ids of calls that
 * reached a given state. Helper methods read the engine's call list sorted by start time and
 * classify calls by state to pick the active, held or dialing call. setIntentListener must be
 * called before any event that sends an intent.
 */
package com.evrizo.mobile.android;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.CallsInterceptor;
import com.evrizo.engine.sdk.Engine;

import app.contacts.ContactApi;
import logging.AppLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoipCallsController implements CallLifecycleListener, CallStateListener, CallsInterceptor {

    private static VoipCallsController instance;
    private final String TAG = "VoipCallsController";
    /**
     * Actions requested while a call was pending, keyed by engine call id; a second action for the
     * same call replaces the first.
     */
    private final HashMap<String, CallAction> pendingActions = new HashMap<>();
    private Call currentCall;
    private IntentListener intentListener;

    private VoipCallsController() {
    }

    public static VoipCallsController getInstance() {
        if (instance == null) {
            instance = new VoipCallsController();
        }
        return instance;
    }

    private Call findCallById(String callId) {
        CallService callService = EvrizoApplication.getInstance().getMainController().getEngine().getCallService();
        if (callService != null) {

            List<Call> calls = callService.getCalls();

            for (Call call : calls) {
                // An empty or null id never matches, so the method returns null for it.
                if (!TextUtils.isEmpty(callId) && TextUtils.equals(callId, call.getCallId())) {
                    return call;
                }
            }
        }
        return null;
    }

    /**
     * Idle is not treated as active here, unlike isPreConnectState; both are used by
     * getActiveCall.
     */
    private boolean isActiveState(Call call) {
        boolean active = false;

        switch (call.getCallState()) {

            case Calling:
            case CallingWithEarlyMedia:
            case Ringing:
            case Connecting:
            case Resuming:
            case Connected:
                active = true;
                break;
        }

        return active;
    }

    private void replayPendingActions() {
        if (!pendingActions.isEmpty()) {
            AppLog.log(TAG, "There are pending call actions to be played");

            // Entries whose call no longer exists are skipped and still dropped by the clear
            // below, so an action is replayed at most once.
            for (Map.Entry<String, CallAction> entry : pendingActions.entrySet()) {

                String key = entry.getKey();
                CallAction action = entry.getValue();

                Call call = findCallById(key);

                AppLog.log(TAG, "Replaying pending call action for : " + key + " , " + action.name());

                if (call != null) {

                    switch (action) {

                        case HANGUP:
                            // An incoming call that is still being offered is declined rather than
                            // hung up.
                            if (call.isIncoming()) {
                                call.decline();
                            } else {
                                call.hangup();
                            }
                            break;
                        case ANSWERED:
                            call.answer();
                            break;
                    }

                }
            }

            pendingActions.clear();
        } else {
            AppLog.log(TAG, "No pending call actions ");
        }
    }

    public void setCurrentCall(Call call) {
        this.currentCall = call;
        // The main controller is told only about a non-null call; clearing the current call sends
        // no notice.
        if (currentCall != null) {
            EvrizoApplication.getInstance().getMainController().onCallStarted(currentCall);
        }
    }

    public void setIntentListener(IntentListener intentListener) {
        this.intentListener = intentListener;
    }

    public void registerPendingAction(Call call, CallAction action) {

        // Actions for calls that are no longer pending are ignored.
        if (call.isPending()) {
            AppLog.log(TAG, "Registering pending call action for " + call.getUniqueId() + " , " + call.getCallId() + " , " + action.name() + " , " + call.getCallState());
            pendingActions.put(call.getCallId(), action);

            // A hang-up is shown to the UI at once and the sound stopped, even though the engine
            // only performs it later during replay.
            if (action == CallAction.HANGUP) {
                Intent intent = buildIntent("com.evrizo.mobile.android.terminated", call.getUniqueId());
                intentListener.send(intent);
                EvrizoApplication.getInstance().getMainController().getEngine().getAudioController().stopSound();
            }

        }

    }

    public boolean hasIncomingCallCapacity() {
        boolean result = false;
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();

        if (engine != null && engine.getCallService() != null) {
            int callsLimit = engine.getConfiguration().getIncomingCallsLimit();
            int activeCallsCount = 0;

            int calls = engine.getCallService().getCalls().size();


            // With two or more calls only non-terminated ones count; e.g. limit 2, three calls
            // with one Terminated gives 2 < 2, so no capacity. With zero or one call the raw count
            // is used whatever its state.
            if (calls > 1) {

                for (Call call : engine.getCallService().getCalls()) {
                    if (call.getCallState() != Call.CallStates.Terminated) {
                        activeCallsCount += 1;
                    }
                }

                result = activeCallsCount < callsLimit;
            } else {
                result = calls < callsLimit;
            }
        }

        return result;
    }

    public Call getActiveCall() {

        // One call is returned whatever its state. Otherwise the earliest-started call in a
        // pre-connect state wins, then the earliest in an active state; Held or ended calls only
        // give null.
        ArrayList<Call> calls = (ArrayList<Call>) getCallList();
        Call result = null;

        if (calls != null && calls.size() == 1) {
            result = calls.get(0);
        } else if (calls != null) {
            for (int i = 0; i < calls.size(); i++) {
                if (isPreConnectState(calls.get(i))) {
                    result = calls.get(i);
                    break;
                }
            }

            if (result == null) {
                for (int i = 0; i < calls.size(); i++) {
                    if (isActiveState(calls.get(i))) {
                        result = calls.get(i);
                        break;
                    }
                }

            }

        }

        return result;
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    /**
     * Returns the first call whose unique id differs from the given one.
     */
    public Call findCallByUniqueId(String uniqueId) {

        if (!TextUtils.isEmpty(uniqueId)) {

            List<Call> calls = getCallList();

            for (Call item : calls) {
                if (!TextUtils.equals(item.getUniqueId(), uniqueId)) {
                    return item;
                }
            }

        }

        return null;
    }

    public Call findCallInState(Call.CallStates state) {

        if (state != null) {
            ArrayList<Call> calls = (ArrayList<Call>) getCallList();

            // Only searches when there are at least two calls; with a single call it returns null.
            if (calls != null && calls.size() > 1) {
                for (int i = 0; i < calls.size(); i++) {
                    Call call = calls.get(i);
                    if (call.getCallState() == state) {
                        return call;
                    }
                }
            }

        }

        return null;
    }

    public Call getCallById(String callId) {

        Call call = null;
        CallService callService = EvrizoApplication.getInstance().getMainController().getEngine().getCallService();

        if (callService != null) {
            call = callService.getCall(callId);
        }

        return call;
    }

    public Intent buildIntent(String action, String callId) {

        Intent notificationIntent = new Intent(action);
        // NEW_TASK is needed because these intents can be started from the application context, as
        // onAnswering does.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("callId", callId);
        // Limits delivery of the intent to one fixed package.
        notificationIntent.setPackage("com.evrizo.mobile.android.tele2latvia");
        return notificationIntent;


    }

    public Call getHeldCall() {
        ArrayList<Call> calls = (ArrayList<Call>) getCallList();
        Call result = null;

        // As in findCallInState, a lone call is never reported as held.
        if (calls != null && calls.size() > 1) {

            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);

                if (call.getCallState() == Call.CallStates.OnHold || call.getCallState() == Call.CallStates.Holding) {
                    result = call;
                    break;
                }

            }
        }

        return result;
    }

    public String getDisplayName(Call call) {

        String name = "";

        if (call != null) {

            if (VoipCallsController.getInstance().isAnonymous(call)) {
                name = EvrizoApplication.getInstance().getString(R.string.anonymous);
            } else {

                name = call.getRemotePartyDisplayName();


                // When no remote party id is known and the display name is just the number, the
                // device contacts are searched for a name.
                if (TextUtils.isEmpty(call.getRemotePartyId()) && !TextUtils.isEmpty(call.getRemotePartyDisplayNumber()) &&
                        TextUtils.equals(call.getRemotePartyDisplayName(), call.getRemotePartyDisplayNumber())) {
                    name = ContactApi.getInstance().lookupName(call.getRemotePartyDisplayNumber());
                }

                // Falls back to the number, then to the anonymous string, so a non-null call never
                // yields an empty name.
                if (TextUtils.isEmpty(name)) {

                    if (!TextUtils.isEmpty(call.getRemotePartyDisplayNumber())) {
                        name = call.getRemotePartyDisplayNumber();
                    } else {
                        name = EvrizoApplication.getInstance().getString(R.string.anonymous);
                    }

                }

            }

        }

        return name;
    }

    public List<Call> getCallList() {
        List<Call> list = new ArrayList<>();
        CallService callService = EvrizoApplication.getInstance().getMainController().getEngine().getCallService();

        if (callService != null) {
            list = callService.getCalls();
            // Sorted ascending by start time, so index 0 is the oldest call; the other helpers
            // rely on this order when they take the first match.
            list.sort(new Comparator<Call>() {
                @Override
                public int compare(Call call1, Call call2) {
                    return Long.compare(call1.getStartTime(), call2.getStartTime());
                }
            });
        }

        return list;

    }

    public boolean isCallTracked(String uniqueId) {
        return activeCallIds.contains(uniqueId);
    }

    /**
     * Unique ids added and removed in onCallStateChanged; read by isCallTracked.
     */
    private final ArrayList<String> activeCallIds = new ArrayList<>();

    public boolean hasOngoingCall() {

        Call activeCall = getActiveCall();
        Call heldCall = getHeldCall();

        return (activeCall != null && !isEndedState(activeCall)) || (heldCall != null && !isEndedState(heldCall));
    }

    @Override
    public void onAnswered(String callId) {
        AppLog.log(TAG, "onAnswered : " + callId);

    }

    @Override
    public void onAnswering(String callId) {
        AppLog.log(TAG, "onAnswering : " + callId);

        Intent intent = buildIntent("com.evrizo.mobile.android.voipcall", callId);
        // Starts the call screen directly from the application instead of going through the
        // IntentListener.
        EvrizoApplication.getInstance().startActivity(intent);

    }

    @Override
    public void onCallCapabilitiesChanged(Call call) {

    }

    @Override
    public void onCallCreated(Call call) {
        AppLog.log(TAG, "onCallCreated " + call.getUniqueId());
        Intent intent = buildIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId());
        intentListener.send(intent);

    }

    @Override
    public void onCallDurationChanged(Call call, long durationInSeconds) {

    }

    @Override
    public void onCallQualityChanged(Call call, double qualityOfExperience) {

    }

    @Override
    public void onCallRemotePartyChanged(Call call) {

    }

    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {
        AppLog.log(TAG, "onCallStateChanged : " + call.getUniqueId() + " , " + state);

        // Dispatches on the ordinal of Call.CallStates
        switch (state.ordinal()) {

            // Pending actions are replayed when a call reaches this state position.
            case 3:

                replayPendingActions();

                break;

            case 6:
            case 14:
            case 18:
            case 16:
            case 17:

                // Removing an id that is not tracked has no effect.
                activeCallIds.remove(call.getUniqueId());

                break;

            case 7:
                Intent intent = buildIntent("com.evrizo.mobile.android.update_state", call.getUniqueId());
                intentListener.send(intent);

                // The check keeps each unique id in the list at most once across repeated state
                // events.
                if (!activeCallIds.contains(call.getUniqueId())) {
                    activeCallIds.add(call.getUniqueId());
                }

                break;

            case 8:
            case 15:

                Intent intent2 = buildIntent("com.evrizo.mobile.android.update_state", call.getUniqueId());
                intentListener.send(intent2);

                break;

        }

    }

    @Override
    public void onCallTerminated(Call call) {

        AppLog.log(TAG, "onCallTerminated " + call.getUniqueId());
        Intent intent = buildIntent("com.evrizo.mobile.android.terminated", call.getUniqueId());
        intentListener.send(intent);

        List<Call> calls = getCallList();

        // The current call is cleared and the transfer dialog closed only when the single
        // remaining call is the terminated one.
        if (calls != null && !calls.isEmpty()) {

            if (calls.size() == 1) {
                Call lastCall = calls.get(0);

                if (lastCall.getCallState() == Call.CallStates.Terminated) {
                    currentCall = null;
                    CallTransferManager.dismissTransferDialog();
                }

            }

        }

        // All pending actions are dropped, including those for other calls still in the list.
        pendingActions.clear();
    }

    @Override
    public void onCallTransferStatusChanged(Call call, CallStateListener.TransferStatus transferStatus) {
        AppLog.log(TAG, "onCallTransferStatusChanged: " + transferStatus.name());

        if (transferStatus == CallStateListener.TransferStatus.TransferSucceeded) {
            Toast.makeText(EvrizoApplication.getInstance(), R.string.transfer_complete, Toast.LENGTH_LONG).show();
        }

        else if (transferStatus == CallStateListener.TransferStatus.TransferFailed) {
            Toast.makeText(EvrizoApplication.getInstance(), R.string.transfer_failed, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDeclined(String callId) {
        AppLog.log(TAG, "onDeclined : " + callId);
    }

    @Override
    public void onDeclining(String callId) {
        AppLog.log(TAG, "onDeclining : " + callId);
    }

    @Override
    public void onHangingUp(String callId) {
        AppLog.log(TAG, "onHangingUp : " + callId);
    }

    @Override
    public void onHungUp(String callId) {
        AppLog.log(TAG, "onHungUp : " + callId);
    }

    public boolean isAnonymous(Call call) {
        boolean anonymous = false;

        if (call != null && call.getRemotePartyId() != null) {
            // Compared in lower case, so the match ignores the case of the remote party id.
            anonymous = TextUtils.equals(call.getRemotePartyId().toLowerCase(), "anonymous@anonymous.invalid");
        }

        return anonymous;
    }

    public boolean hasConference() {

        boolean result = false;

        List<Call> list = getCallList();

        for (Call call : list) {
            if (call != null && call.isConference()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean hasBlindTransfer() {
        return findCallInState(Call.CallStates.BlindTransferring) != null;
    }

    public boolean isConnectedState(Call call) {
        boolean connected = false;

        // A null call counts as not connected.
        if (call != null) {

            // Dispatches on the ordinal of Call.CallStates
            switch (call.getCallState().ordinal()) {

                case 9:
                case 10:
                case 16:
                case 17:
                case 7:
                case 8:
                case 15:
                    connected = true;
                    break;
            }

        }

        return connected;
    }

    public boolean isEndedState(Call call) {
        boolean ended = false;

        if (call != null) {

            switch (call.getCallState()) {

                case Terminated:
                case Disconnected:
                case Declining:
                case Declined:
                case Disconnecting:
                case Failed:
                    ended = true;
                    break;
            }

        }

        return ended;
    }

    public boolean isInStates(Call call, Call.CallStates... states) {
        boolean matched = false;

        // A null call or no states gives false.
        if (states != null && call != null) {
            Call.CallStates callState = call.getCallState();

            for (Call.CallStates item : states) {
                if (callState == item) {
                    matched = true;
                    break;
                }
            }

        }

        return matched;
    }

    public boolean isPreConnectState(Call call) {
        boolean match = false;

        if (call != null) {

            switch (call.getCallState()) {

                // Unlike isActiveState, Idle counts here but Resuming and Connected do not.
                case Idle:
                case Ringing:
                case Calling:
                case Connecting:
                case CallingWithEarlyMedia:
                    match = true;
                    break;
            }

        }

        return match;
    }

    public boolean hasCall(String callId) {
        return findCallById(callId) != null;
    }

    /**
     * Also true when the engine or its call service is not available, since capacity is then
     * false.
     */
    public boolean isIncomingCallBlocked() {
        return !hasIncomingCallCapacity();
    }

    public boolean isDialingState(Call call) {

        boolean dialing = false;

        if (call != null) {

            switch (call.getCallState()) {

                // Ringing is left out, so only outgoing set-up states count as dialing.
                case Calling:
                case CallingWithEarlyMedia:
                case Connecting:
                    dialing = true;
                    break;
            }

        }

        return dialing;
    }


    /**
     * Receives each intent this controller sends for call creation, state updates and termination.
     */
    public interface IntentListener {
        public void send(Intent intent);
    }

    /**
     * ANSWERED is replayed as answer(); HANGUP as decline() for incoming calls or hangup()
     * otherwise.
     */
    public enum CallAction {
        ANSWERED, HANGUP
    }
}
