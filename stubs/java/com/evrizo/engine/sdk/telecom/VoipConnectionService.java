// Stand-in for the engine SDK's system-managed ConnectionService (native SIP/VoIP engine SDK, not
// part of the sources).
package com.evrizo.engine.sdk.telecom;

import android.os.Bundle;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.impl.CallImplCS;
import com.evrizo.engine.sdk.impl.CallServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Telecom binds it for the phone account TelecomConnectionServiceImpl registers. Each VoIP call
 * gets one Connection that follows the call's state, and Telecom's requests on the Connection
 * (answer, reject, hold, disconnect, DTMF) go to the call.
 */
public class VoipConnectionService extends ConnectionService {

    /** The Connection of each call, by the call's unique id. */
    private static final Map<String, Connection> connections = new HashMap<>();

    /** The extras key that carries the unique id of an incoming call. */
    protected String getIncomingCallIdKey() {
        return "VOIP_CONNECTION_SERVICE_CALL_ID";
    }

    protected boolean isSelfManaged() {
        return false;
    }

    private CallServiceImpl getCallService() {
        return (CallServiceImpl) EngineFactory.getInstance(this).getCallService();
    }

    /** Places the VoIP call and reports the outcome to the listener placeCall stored for callOpUUID. */
    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Bundle extras = request.getExtras();
        String callOpUUID = extras == null ? null : extras.getString("callOpUUID");
        CallServiceImpl callService = getCallService();
        Call call = callService == null ? null : callService.placeVoipCall(request.getAddress().getSchemeSpecificPart());
        if (call == null) {
            if (callService != null) {
                callService.connectionServiceCallFailure(callOpUUID);
            }
            return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR));
        }
        CallConnection connection = new CallConnection(callService, call);
        connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        connection.setDialing();
        callService.connectionServiceCallSuccess(callOpUUID, call);
        return connection;
    }

    /** Makes the Connection of a call the engine reported; a call that already has one is refused. */
    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Bundle extras = request.getExtras();
        String uniqueId = extras == null ? null : extras.getString(getIncomingCallIdKey());
        CallServiceImpl callService = getCallService();
        Call call = callService == null || uniqueId == null ? null : callService.getCall(uniqueId);
        if (call == null) {
            return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR));
        }
        synchronized (connections) {
            if (connections.containsKey(uniqueId)) {
                return Connection.createCanceledConnection();
            }
        }
        CallConnection connection = new CallConnection(callService, call);
        connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        if (call.isIncoming()) {
            connection.setRinging();
        } else {
            connection.setDialing();
        }
        return connection;
    }

    /** One call's Connection. */
    private class CallConnection extends Connection implements CallStateListener {

        private final CallServiceImpl callService;
        private final Call call;

        CallConnection(CallServiceImpl callService, Call call) {
            this.callService = callService;
            this.call = call;
            if (isSelfManaged()) {
                setConnectionProperties(PROPERTY_SELF_MANAGED);
            }
            setAudioModeIsVoip(true);
            setConnectionCapabilities(CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE);
            synchronized (connections) {
                connections.put(call.getUniqueId(), this);
            }
            if (call instanceof CallImplCS) {
                ((CallImplCS) call).setCallConnection(this);
            }
            callService.registerCallStateListener(this);
        }

        @Override
        public void onAnswer() {
            call.answer();
        }

        @Override
        public void onReject() {
            call.decline();
        }

        @Override
        public void onDisconnect() {
            call.hangup();
        }

        @Override
        public void onAbort() {
            call.hangup();
        }

        @Override
        public void onHold() {
            call.hold();
        }

        @Override
        public void onUnhold() {
            call.resume();
        }

        @Override
        public void onPlayDtmfTone(char c) {
            call.sendDTMF(c);
        }

        @Override
        public void onShowIncomingCallUi() {
            callService.connectionServiceOnShowIncomingCallUi(call.getUniqueId());
        }

        @Override
        public void onCallAudioStateChanged(CallAudioState state) {
            if (call instanceof CallImplCS) {
                ((CallImplCS) call).onCallAudioStateChanged(state);
            }
        }

        @Override
        public void onCallStateChanged(Call changed, Call.CallStates callState) {
            if (!changed.getUniqueId().equals(call.getUniqueId())) {
                return;
            }
            switch (callState) {
                case Ringing:
                    setRinging();
                    break;
                case Calling:
                    setDialing();
                    break;
                case Connected:
                    setActive();
                    break;
                case OnHold:
                    setOnHold();
                    break;
                case Terminated:
                    setDisconnected(new DisconnectCause(call.isIncoming() ? DisconnectCause.REMOTE : DisconnectCause.LOCAL));
                    callService.unRegisterCallStateListener(this);
                    synchronized (connections) {
                        connections.remove(call.getUniqueId());
                    }
                    if (call instanceof CallImplCS) {
                        ((CallImplCS) call).setCallConnection(null);
                    }
                    destroy();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCallCapabilitiesChanged(Call changed) {
        }

        @Override
        public void onCallDurationChanged(Call changed, long durationInSeconds) {
        }

        @Override
        public void onCallQualityChanged(Call changed, double qualityOfExperience) {
        }

        @Override
        public void onCallRemotePartyChanged(Call changed) {
        }

        @Override
        public void onCallTransferStatusChanged(Call changed, TransferStatus transferStatus) {
        }
    }
}
