// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a folder of a binder.
package com.belrazo.binder.model.entity;

/**
 * A "folder" item; parent_id names the folder it is in, none at the top level. folder_type: 0 a
 * plain folder, 10 the folder of a binder's emails, 20 the folder of its documents for signing.
 */
public class BinderFolder extends EntityBase {
    public BinderFolder() {
    }

    public String getName() {
        return str("name");
    }

    public BinderFolder getParent() {
        return item("parent_id", BinderFolder::new);
    }

    public int getFolderType() {
        return integer("folder_type");
    }

    /** When the folder last changed (made, renamed), in milliseconds. */
    public long getUpdatedTime() {
        long updated = num("updated_time");
        return updated != 0 ? updated : num("created_time");
    }

    /** The documents for signing in this folder. */
    public java.util.List<SignatureFile> getSignatureFiles() {
        return items("signature_file", "parent_id", getId(), SignatureFile::new);
    }

    public boolean isDeleted() {
        return !exists() || bool("is_deleted");
    }
}
