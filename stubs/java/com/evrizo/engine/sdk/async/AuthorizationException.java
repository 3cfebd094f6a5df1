// Stand-in for the engine SDK's failure of a request made without valid API access (native SIP/VoIP
// engine SDK, not part of the sources).
package com.evrizo.engine.sdk.async;

public class AuthorizationException extends Exception {

    public AuthorizationException(String message) {
        super(message);
    }
}
