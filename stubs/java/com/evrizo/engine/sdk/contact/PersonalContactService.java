package com.evrizo.engine.sdk.contact;

/**
 * Stand-in for the engine SDK's PersonalContactService (native SIP/VoIP engine SDK, not part of the sources).
 * Engine.getPersonalContactService returns it; the app calls nothing on it.
 */
public class PersonalContactService {
}
