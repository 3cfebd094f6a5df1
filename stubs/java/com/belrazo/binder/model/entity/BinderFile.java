// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a file of a binder.
package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A "file" item: a name, its folder (parent_id, none at the top level), its pages (page items whose
 * parent_id is this file) and its uploaded original (the "resource" item named by resource_id).
 */
public class BinderFile extends EntityBase {
    public BinderFile() {
    }

    public String getBinderId() {
        return getObjectId();
    }

    public String getName() {
        return str("name");
    }

    public long getCreatedTime() {
        return num("created_time");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public BinderMember getCreator() {
        return member("creator_id");
    }

    public BinderFolder getParent() {
        return item("parent_id", BinderFolder::new);
    }

    public List<BinderPage> getPages() {
        return items("page", "parent_id", getId(), BinderPage::new);
    }

    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    public int getPageCount() {
        return getPages().size();
    }

    public BinderResource getOriginalResource() {
        return item("resource_id", BinderResource::new);
    }

    public boolean isDeleted() {
        return !exists() || bool("is_deleted");
    }
}
