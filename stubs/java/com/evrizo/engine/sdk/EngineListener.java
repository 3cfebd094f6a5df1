// Stand-in for the engine SDK's sign-in listener (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

/**
 * The enums list the engine's constants in the engine's order (com.evrizo.engine.SignoutReason and
 * SigningInFailure).
 */
public interface EngineListener {

    enum SigningOutReason {
        SignoutReasonUserRequested,
        SignoutReasonPasswordExpired,
        SignoutReasonUserDisabled
    }

    enum SigningInFailureCode {
        InvalidCredentials,
        PasswordExpired,
        UserDisabled
    }

    void onSigningIn();

    void onSignedIn();

    void onSigningInFailed(SigningInFailureCode code);

    void onSigningOut(SigningOutReason reason);

    void onSignedOut(SigningOutReason reason);
}
