package com.evrizo.engine.sdk;

/**
 * Stand-in for the engine SDK's DiversionMappingService (native SIP/VoIP engine SDK, not part of the sources).
 * Engine.getDiversionMappingService returns it; the app calls nothing on it.
 */
public class DiversionMappingService {
}
