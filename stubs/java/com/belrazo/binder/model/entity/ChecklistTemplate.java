// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a reusable checklist of a binder.
package com.belrazo.binder.model.entity;

import java.util.List;

/** A "checklist_template" item of a binder: a name and its task names (subtasks). */
public class ChecklistTemplate extends EntityBase {
    public ChecklistTemplate() {
    }

    public String getName() {
        return str("name");
    }

    public List<String> getTasks() {
        return strs("subtasks");
    }
}
