// Stand-in for the engine SDK's device activation service (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk.deviceactivation;

/**
 * Engine.getDeviceActivationService returns it; the app calls nothing on it.
 */
public class DeviceActivationService {
}
