// Stand-in for the engine SDK's ConnectionService control interface (native SIP/VoIP engine SDK,
// not part of the sources).
package com.evrizo.engine.sdk.telecom;

import android.content.Intent;

/**
 * TelecomConnectionServiceImpl and SelfManagedTelecomConnectionServiceImpl implement it.
 */
public interface TelecomConnectionService {

    void enableTelecomConnectionService();

    void disableTelecomConnectionService();

    /** The system screen where the user enables the phone account. */
    Intent getPhoneAccountIntent();

    /** Asks Telecom to place the call; false when it could not be asked. */
    boolean placeCall(String toNumber, String displayName, String callOpUUID);
}
