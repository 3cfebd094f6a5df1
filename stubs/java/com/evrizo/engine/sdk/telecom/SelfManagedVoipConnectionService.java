// Stand-in for the engine SDK's self-managed ConnectionService (native SIP/VoIP engine SDK, not
// part of the sources).
package com.evrizo.engine.sdk.telecom;

/**
 * Telecom binds it for the phone account SelfManagedTelecomConnectionServiceImpl registers; it
 * works like VoipConnectionService, with self-managed Connections.
 */
public class SelfManagedVoipConnectionService extends VoipConnectionService {

    @Override
    protected String getIncomingCallIdKey() {
        return "callUniqueId";
    }

    @Override
    protected boolean isSelfManaged() {
        return true;
    }
}
