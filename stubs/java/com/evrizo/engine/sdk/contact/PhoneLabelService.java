// Stand-in for the engine SDK's PhoneLabelService (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.contact;

/**
 * Engine.getPhoneLabelService returns it; the app calls nothing on it.
 */
public class PhoneLabelService {
}
