// Stand-in for the engine's call control requests (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Answer, hold or resume asked for from outside the app. Subclass and override; the base does
 * nothing.
 */
public class CallControlListener {

  public void onCallAnswerRequested(Call call) {
  }

  public void onCallHoldRequested(Call call) {
  }

  public void onCallResumeRequested(Call call) {
  }
}
