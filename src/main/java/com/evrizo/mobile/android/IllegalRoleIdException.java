package com.evrizo.mobile.android;

/**
 * No role of the user config has this id.
 */
public class IllegalRoleIdException extends Exception {

    public IllegalRoleIdException(String message) {
        super(message);
    }
}
