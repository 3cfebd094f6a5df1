// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// what todos and flows have in common.
package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A todo-like item: a name, a note, a due date, a reminder, an assignee (assignee_id, or
 * assignee_team_id for a team), completion and a high-priority mark. Due dates and reminders are
 * epoch milliseconds, 0 when unset.
 */
public abstract class AbsTodo extends EntityBase {
    public AbsTodo() {
    }

    /** "old_todo" for a todo item, "flow" for a flow. */
    public abstract String getType();

    /** True when the item is a todo: always for todos, for flows once made a todo. */
    public abstract boolean hasTodoFlag();

    public abstract List<? extends EntityBase> getReferences();

    public String getBinderId() {
        return getObjectId();
    }

    public String getName() {
        return str("name");
    }

    public String getNote() {
        return str("note");
    }

    public long getDueDate() {
        return num("due_date");
    }

    public long getReminderTime() {
        return num("reminder_time");
    }

    public boolean isCompleted() {
        return bool("is_completed");
    }

    public boolean isMarked() {
        return bool("is_marked");
    }

    public long getCreatedTime() {
        return num("created_time");
    }

    public BinderMember getCreator() {
        return member("creator_id");
    }

    /** The assigned member, or the binder's member item of the assigned team; null when unassigned. */
    public BinderMember getAssignee() {
        String teamId = str("assignee_team_id");
        if (teamId != null) {
            for (String itemId : store().findItems(getObjectId(), "member", "team_id", teamId)) {
                return itemWithId(itemId, BinderMember::new);
            }
        }
        return member("assignee_id");
    }

    public boolean isDeleted() {
        return !exists() || bool("is_deleted");
    }
}
