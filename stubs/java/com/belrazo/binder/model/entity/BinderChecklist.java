// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a checklist of a flow.
package com.belrazo.binder.model.entity;

import java.util.List;

/** A "checklist" item of a flow (parent_id); its tasks are "checklist_task" items under it. */
public class BinderChecklist extends EntityBase {
    public BinderChecklist() {
    }

    public String getName() {
        return str("name");
    }

    public List<ChecklistTask> getTasks() {
        return items("checklist_task", "parent_id", getId(), ChecklistTask::new);
    }
}
