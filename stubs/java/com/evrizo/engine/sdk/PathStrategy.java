// Stand-in for the engine SDK's storage path strategy (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

/**
 * Where the engine keeps its files. Engine.setPathStrategy takes one; the app passes none.
 */
public interface PathStrategy {
}
