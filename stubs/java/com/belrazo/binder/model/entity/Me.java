// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// the signed-in user.
package com.belrazo.binder.model.entity;

/** The signed-in user's own user object. */
public class Me extends UserObject {
    public Me() {
    }

    public Me(String userId) {
        super(userId, null);
    }
}
