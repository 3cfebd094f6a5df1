// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a task of a checklist.
package com.belrazo.binder.model.entity;

/** A "checklist_task" item of a checklist (parent_id). */
public class ChecklistTask extends EntityBase {
    public ChecklistTask() {
    }

    public String getName() {
        return str("name");
    }

    public boolean isCompleted() {
        return bool("is_completed");
    }
}
