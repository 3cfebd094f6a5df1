// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a contact of the signed-in user.
package com.belrazo.binder.model.entity;

/** A "contact" item of a user object, pointing at another user. */
public class UserContact extends UserObject {
    public UserContact() {
    }

    public String getDivision() {
        return userStr("division");
    }

    public String getDepartment() {
        return userStr("department");
    }
}
