// Stand-in for the engine SDK's PersonalContactService (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.contact;

/**
 * Engine.getPersonalContactService returns it; the app calls nothing on it.
 */
public class PersonalContactService {
}
