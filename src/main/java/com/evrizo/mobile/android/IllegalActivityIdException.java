package com.evrizo.mobile.android;

/**
 * No activity of the user config has this id.
 */
public class IllegalActivityIdException extends Exception {

    public IllegalActivityIdException(String message) {
        super(message);
    }
}
