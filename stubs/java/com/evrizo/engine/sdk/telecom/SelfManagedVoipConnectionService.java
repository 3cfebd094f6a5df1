package com.evrizo.engine.sdk.telecom;

/**
 * Stand-in for the engine SDK's self-managed ConnectionService (native SIP/VoIP engine SDK, not
 * part of the sources). Telecom binds it for the phone account
 * SelfManagedTelecomConnectionServiceImpl registers; it works like VoipConnectionService, with
 * self-managed Connections.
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
