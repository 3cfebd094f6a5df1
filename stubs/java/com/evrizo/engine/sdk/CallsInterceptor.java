// Stand-in for the engine SDK's calls interceptor (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

/**
 * Told before and after the call service answers, declines or hangs up a call.
 */
public interface CallsInterceptor {

    void onAnswering(String uniqueId);

    void onAnswered(String uniqueId);

    void onDeclining(String uniqueId);

    void onDeclined(String uniqueId);

    void onHangingUp(String uniqueId);

    void onHungUp(String uniqueId);
}
