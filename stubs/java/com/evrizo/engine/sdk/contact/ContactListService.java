// Stand-in for the engine SDK's ContactListService (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.contact;

/**
 * Engine.getContactListService returns it; the app calls nothing on it.
 */
public class ContactListService {
}
