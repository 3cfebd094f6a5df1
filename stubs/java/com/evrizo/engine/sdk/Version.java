// Stand-in for the engine SDK's version (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk;

/**
 * Read from the engine's Version proxy.
 */
public class Version {

    private final com.evrizo.engine.Version version;

    public Version(com.evrizo.engine.Version version) {
        this.version = version;
    }

    public String GetApiVersion() {
        return version.GetApiVersion();
    }
}
