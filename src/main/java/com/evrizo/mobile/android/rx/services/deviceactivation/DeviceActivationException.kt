/*
 * Carries an ErrorType that classifies a failed device-activation request, which
 * DeviceActivationApi derives from HTTP statuses.
 */
package com.evrizo.mobile.android.rx.services.deviceactivation

class DeviceActivationException(val errorType: ErrorType) : Exception() {

    enum class ErrorType {
        INVALID_NUMBER,
        VERIFICATION_CODE_REQUIRED,
        SERVER_NOT_FOUND,
        BAD_REQUEST,
        UNKNOWN,
        OTHER
    }
}
