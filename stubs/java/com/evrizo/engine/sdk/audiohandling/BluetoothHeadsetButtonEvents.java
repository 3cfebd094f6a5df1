// Stand-in for the engine SDK's Bluetooth headset button listener (native SIP/VoIP engine SDK, not
// part of the sources).
package com.evrizo.engine.sdk.audiohandling;

/**
 * AudioController registers and unregisters these; nothing in the app implements one.
 */
public interface BluetoothHeadsetButtonEvents {
}
