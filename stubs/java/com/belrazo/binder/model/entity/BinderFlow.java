// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a flow (the thread started on a message, file, page or todo).
package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A "flow" item: the thread on the item named by base_object_id. Replies are comments whose
 * parent_id is the flow; its activities are the feeds whose flow_id is the flow; its checklists,
 * attachments ("reference") hang off it by parent_id. A flow becomes a todo with is_todo.
 * Bookmarks are per user (bookmarked_by).
 */
public class BinderFlow extends AbsTodo {
    public BinderFlow() {
    }

    /** The live flow started on the item, or null. */
    public static BinderFlow forBaseObject(String binderId, String baseObjectId) {
        for (String itemId : store().findItems(binderId, "flow", "base_object_id", baseObjectId)) {
            BinderFlow flow = new BinderFlow();
            flow.setObjectId(binderId);
            flow.setId(itemId);
            return flow;
        }
        return null;
    }

    @Override
    public String getType() {
        return "flow";
    }

    @Override
    public boolean hasTodoFlag() {
        return bool("is_todo");
    }

    @Override
    public List<FlowReference> getReferences() {
        return items("reference", "parent_id", getId(), FlowReference::new);
    }

    public boolean isBookmarked() {
        return strs("bookmarked_by").contains(store().getCurrentUserId());
    }

    public EntityBase getBaseObject() {
        String baseId = str("base_object_id");
        return baseId == null ? null : typedItem(baseId);
    }

    /**
     * Kind of the base object: 10 a message, 50 a page, 60 a todo, 70 a web link page, 80 a file.
     */
    public int getBaseObjectType() {
        EntityBase base = getBaseObject();
        if (base instanceof BinderTodo) {
            return 60;
        }
        if (base instanceof BinderFile) {
            return 80;
        }
        if (base instanceof BinderPage) {
            return ((BinderPage) base).getType() == 60 ? 70 : 50;
        }
        return 10;
    }

    /** The todo the flow was started on, or null. */
    public BinderTodo getTodo() {
        EntityBase base = getBaseObject();
        return base instanceof BinderTodo ? (BinderTodo) base : null;
    }

    private List<BinderChecklist> getChecklists() {
        return items("checklist", "parent_id", getId(), BinderChecklist::new);
    }

    public int getChecklistCount() {
        return getChecklists().size();
    }

    public BinderChecklist getLastChecklist() {
        List<BinderChecklist> checklists = getChecklists();
        return checklists.isEmpty() ? null : checklists.get(checklists.size() - 1);
    }

    public int getTotalTaskCount() {
        int count = 0;
        for (BinderChecklist c : getChecklists()) {
            count += c.getTasks().size();
        }
        return count;
    }

    public int getTotalCompletedTaskCount() {
        int count = 0;
        for (BinderChecklist c : getChecklists()) {
            for (ChecklistTask t : c.getTasks()) {
                if (t.isCompleted()) {
                    count++;
                }
            }
        }
        return count;
    }
}
