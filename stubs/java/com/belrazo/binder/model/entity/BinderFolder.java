// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a folder of a binder.
package com.belrazo.binder.model.entity;

/** A "folder" item; parent_id names the folder it is in, none at the top level. */
public class BinderFolder extends EntityBase {
    public BinderFolder() {
    }

    public String getName() {
        return str("name");
    }

    public BinderFolder getParent() {
        return item("parent_id", BinderFolder::new);
    }

    public boolean isDeleted() {
        return !exists() || bool("is_deleted");
    }
}
