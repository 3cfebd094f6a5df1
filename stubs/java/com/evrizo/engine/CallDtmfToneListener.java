// Stand-in for the engine's DTMF callback (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * Subclass and override; the base does nothing.
 */
public class CallDtmfToneListener {

  public void onDtmfTone(Call call, ICall.DtmfTone toneValue) {
  }
}
