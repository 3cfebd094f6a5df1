// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a remote desktop agent of the signed-in user.
package com.belrazo.binder.model.entity;

/** An "xe_agent" item of the signed-in user's object. */
public class XeAgent extends EntityBase {
    public XeAgent() {
    }

    public String getName() {
        return str("name");
    }

    public boolean isOnline() {
        return bool("is_online");
    }
}
