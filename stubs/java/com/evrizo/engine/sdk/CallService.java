// Stand-in for the engine SDK's call service interface (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

import java.util.List;

/**
 * CallServiceImpl implements it over the engine's call service.
 */
public interface CallService {

    Call placeCall(String destination);

    /**
     * Places a call and reports the outcome to the listener: at once when placed directly, later
     * when placed through a ConnectionService (then this returns null).
     */
    Call placeCall(String destination, String ctiCallId, CallOperationResultListener callOperationResultListener);

    boolean isPlaceCallAllowed();

    boolean isActive();

    Call getCall(String uniqueId);

    List<Call> getCalls();

    void reportPendingIncomingCallFromPushPayload(String uniqueId, String remotePartyId, String remotePartyDisplayName,
                                                  String remotePartyDisplayNumber, String callIdsFromServer, int presentationType);

    void addCallsInterceptor(CallsInterceptor callsInterceptor);

    void removeCallsInterceptor(CallsInterceptor callsInterceptor);

    void registerCallServiceListener(CallLifecycleListener callLifecycleListener);

    void unregisterCallServiceListener(CallLifecycleListener callLifecycleListener);

    void registerCallStateListener(CallStateListener listener);

    void unRegisterCallStateListener(CallStateListener listener);

    void registerCallControlListener(CallControlListener listener);

    void unRegisterCallControlListener(CallControlListener listener);

    void registerCallConferenceListener(CallConferenceListener listener);

    void unRegisterCallConferenceListener(CallConferenceListener listener);

    void registerCallDtmfToneListener(CallDtmfToneListener listener);

    void unRegisterCallDtmfToneListener(CallDtmfToneListener listener);

    void registerCallPresentationListener(CallPresentationListener listener);

    void unregisterCallPresentationListener(CallPresentationListener callPresentationListener);

    void setUseSelfManagedConnectionService(boolean enable);

    void setUseSystemManagedConnectionService(boolean enable);
}
