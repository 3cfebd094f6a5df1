// Stand-in for the engine SDK's DiversionService (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

/**
 * Engine.getDiversionService returns it; the app calls nothing on it.
 */
public class DiversionService {
}
