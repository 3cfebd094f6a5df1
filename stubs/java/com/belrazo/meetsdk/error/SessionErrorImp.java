// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the errors session calls fail with.
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;

/** A session error: a code and its message. */
public class SessionErrorImp implements SessionError {
    private final int code;
    private final String message;

    private SessionErrorImp(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static SessionError getError(int code) {
        return new SessionErrorImp(code, messageOf(code));
    }

    /** The given message, or the code's own when it is null. */
    public static SessionError getError(int code, String message) {
        return new SessionErrorImp(code, message != null ? message : messageOf(code));
    }

    private static String messageOf(int code) {
        switch (code) {
            case 2:
                return "invalid argument";
            case 5:
                return "must be called on the main thread";
            case 259:
                return "invalid session";
            case 514:
                return "screen share already in progress";
            case 769:
                return "file presenting already in progress";
            case 1026:
                return "VoIP already in progress";
            case 1282:
                return "video already in progress";
            case 1537:
                return "chat already in progress";
            case 1793:
                return "recording already started";
            case 1794:
                return "failed to get the recording url";
            case 1795:
                return "failed to set the recording state";
            default:
                return "error " + code;
        }
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SessionError{" + code + ", " + message + "}";
    }
}
