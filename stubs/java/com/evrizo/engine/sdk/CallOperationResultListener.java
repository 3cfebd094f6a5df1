// Stand-in for the engine SDK's outcome listener of CallService.placeCall (native SIP/VoIP engine
// SDK, not part of the sources).
package com.evrizo.engine.sdk;

public interface CallOperationResultListener {

    enum FailureReasons {
        Unknown,
        NotPermitted
    }

    void callOperationSuccess(Call call);

    void callOperationFailure(FailureReasons reason);
}
