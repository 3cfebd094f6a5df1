// Stand-in for the engine SDK's DiversionMappingService (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk;

/**
 * Engine.getDiversionMappingService returns it; the app calls nothing on it.
 */
public class DiversionMappingService {
}
