package com.belrazo.binder.ui.vo;

/**
 * A contact from the device's address book: a display name and the first email and phone number
 * found for it (either may be null).
 */
public class LocalContact {
    private final String name;
    private final String email;
    private final String phoneNumber;

    public LocalContact(String name, String email, String phoneNumber) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
