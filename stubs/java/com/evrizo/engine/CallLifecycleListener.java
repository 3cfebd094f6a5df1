// Stand-in for the engine's call lifecycle callbacks (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Subclass and override; the base does nothing.
 */
public class CallLifecycleListener {

  public void onCallCreated(Call call) {
  }

  public void onCallTerminated(Call call) {
  }
}
