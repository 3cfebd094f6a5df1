// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// an attachment of a todo or a transaction.
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A "reference" item: attaches files and pages (ref_ids) of the binder to the item named by
 * parent_id (a todo, a flow or a transaction).
 */
public class BinderReference extends EntityBase {
    public BinderReference() {
    }

    /** The attached files and pages that still exist. */
    public List<EntityBase> getFiles() {
        List<EntityBase> files = new ArrayList<>();
        for (String id : strs("ref_ids")) {
            if (store().exists(getObjectId(), id) && !toBool(store().value(getObjectId(), id, "is_deleted"))) {
                files.add(typedItem(id));
            }
        }
        return files;
    }

    public boolean isDeleted() {
        return !exists() || bool("is_deleted");
    }

    /** Every attached file or page has been deleted from the binder. */
    public boolean isOriginalFileDeleted() {
        return getFiles().isEmpty();
    }
}
