// Stand-in for the engine SDK's call control listener (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

/**
 * Answer, hold and resume asked for from outside the app.
 */
public interface CallControlListener {

    void onCallAnswerRequested(Call call);

    void onCallHoldRequested(Call call);

    void onCallResumeRequested(Call call);
}
