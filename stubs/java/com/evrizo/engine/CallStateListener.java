// Stand-in for the engine's call state callbacks (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * Subclass and override; the base does nothing.
 */
public class CallStateListener {

  public void onCallCapabilitiesChanged(Call call) {
  }

  public void onCallDurationChanged(Call call, long durationInSeconds) {
  }

  public void onCallQualityChanged(Call call, double qualityOfExperience) {
  }

  public void onCallRemotePartyChanged(Call call) {
  }

  public void onCallStateChanged(Call call, ICall.CallState callState) {
  }

  public void onCallTransferStatusChanged(Call call, TransferStatus referStatus) {
  }
}
