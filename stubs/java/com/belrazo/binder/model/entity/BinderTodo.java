// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a todo of a binder.
package com.belrazo.binder.model.entity;

import java.util.List;

/** A "todo" item; its attachments are "reference" items whose parent_id is the todo. */
public class BinderTodo extends AbsTodo {
    public BinderTodo() {
    }

    @Override
    public String getType() {
        return "old_todo";
    }

    @Override
    public boolean hasTodoFlag() {
        return true;
    }

    @Override
    public List<BinderReference> getReferences() {
        return items("reference", "parent_id", getId(), BinderReference::new);
    }

    /** The feed written when the todo was created. */
    public BinderFeed getOriginalFeed() {
        return item("feed_id", BinderFeed::new);
    }
}
