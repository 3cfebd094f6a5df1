// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a bot user of a binder.
package com.belrazo.binder.model.entity;

/** A user whose login type is 100 (a bot), as a member of a binder. */
public class Bot extends BinderMember {
    public Bot() {
    }
}
