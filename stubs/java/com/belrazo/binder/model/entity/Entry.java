// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// an endpoint offered by a remote desktop agent.
package com.belrazo.binder.model.entity;

/** An "xe_entry" item of the signed-in user's object, under its agent (parent_id). */
public class Entry extends EntityBase {
    public Entry() {
    }
}
