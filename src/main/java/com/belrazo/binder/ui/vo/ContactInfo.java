package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;

/**
 * Someone picked to invite or to email: a user of the system, a team, or a contact from the
 * device, wrapped with the name, email and unique id the pickers show and send.
 *
 * @param <T> what was picked (UserObject, UserTeam, LocalContact, ...)
 */
public class ContactInfo<T> {
    private final T userObject;
    private String name;
    private String email;
    private String uniqueId;

    public ContactInfo(T userObject) {
        this.userObject = userObject;
    }

    public static ContactInfo<LocalContact> wrap(LocalContact contact) {
        ContactInfo<LocalContact> info = new ContactInfo<>(contact);
        info.name = contact.getName();
        info.email = contact.getEmail();
        return info;
    }

    public static ContactInfo<UserObject> wrap(UserObject user) {
        ContactInfo<UserObject> info = new ContactInfo<>(user);
        info.name = user.getName();
        info.email = user.getEmail();
        info.uniqueId = user.getUniqueId();
        return info;
    }

    /** Up to two letters for an avatar without a picture: "Ann Lee" gives "AL". */
    public static String getInitials(UserObject user) {
        if (user == null) {
            return "";
        }
        String initials = user.getInitials();
        return initials != null ? initials : initialsOf(user.getName());
    }

    static String initialsOf(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "";
        }
        String[] parts = name.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(parts[0].charAt(0)));
        if (parts.length > 1) {
            sb.append(Character.toUpperCase(parts[parts.length - 1].charAt(0)));
        }
        return sb.toString();
    }

    public T getUserObject() {
        return userObject;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
