// Stand-in for the engine SDK's call state listener (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

/**
 * TransferStatus lists the engine's constants in the engine's order.
 */
public interface CallStateListener {

    enum TransferStatus {
        TransferStarted,
        TransferSucceeded,
        TransferFailed
    }

    void onCallCapabilitiesChanged(Call call);

    void onCallDurationChanged(Call call, long durationInSeconds);

    void onCallQualityChanged(Call call, double qualityOfExperience);

    void onCallRemotePartyChanged(Call call);

    void onCallStateChanged(Call call, Call.CallStates callState);

    void onCallTransferStatusChanged(Call call, TransferStatus transferStatus);
}
