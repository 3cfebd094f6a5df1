// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// an attachment of a flow.
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A "reference" item whose parent_id is a flow: attaches files and pages (ref_ids) of the binder
 * to the flow. Not a BinderReference: callers tell the two apart with instanceof.
 */
public class FlowReference extends EntityBase {
    public FlowReference() {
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
