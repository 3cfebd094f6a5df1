package com.evrizo.mobile.android;

/**
 * A presence document from the server could not be applied.
 */
public class InvalidPresenceException extends Exception {

    public InvalidPresenceException(String message) {
        super(message);
    }
}
