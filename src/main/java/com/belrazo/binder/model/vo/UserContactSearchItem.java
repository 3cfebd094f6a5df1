package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.UserObject;

/**
 * One hit of a contact search: the user whose name, email or phone number matched.
 */
public class UserContactSearchItem {
    private final UserObject user;

    public UserContactSearchItem(UserObject user) {
        this.user = user;
    }

    public UserObject getUser() {
        return user;
    }
}
