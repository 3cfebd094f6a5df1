package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChecklistTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A checklist task as the checklist editor holds it: a stored task (wrap) or one the user just
 * typed (new DecorateChecklistTask(STATUS_ADDED)), its name as edited, its completion, the users
 * mentioned in it, and whether it was added or changed since loaded.
 */
public class DecorateChecklistTask {
    /** Loaded and unchanged. */
    public static final int STATUS_NORMAL = 0;
    /** Typed in the editor, not stored yet. */
    public static final int STATUS_ADDED = 1;
    /** Loaded, then renamed or (un)completed. */
    public static final int STATUS_UPDATED = 2;

    private final ChecklistTask task;
    private int status;
    private String taskName;
    private boolean completed;
    private List<String> mentionedUserIds = new ArrayList<>();

    public DecorateChecklistTask(int status) {
        this(null, status);
    }

    private DecorateChecklistTask(ChecklistTask task, int status) {
        this.task = task;
        this.status = status;
        if (task != null) {
            this.taskName = task.getName();
            this.completed = task.isCompleted();
        }
    }

    /** The stored task, unchanged; null for none. */
    public static DecorateChecklistTask wrap(ChecklistTask task) {
        return task == null ? null : new DecorateChecklistTask(task, STATUS_NORMAL);
    }

    /** The stored task; null for one added in the editor. */
    public ChecklistTask getTask() {
        return task;
    }

    /** The stored task's id; null for one added in the editor. */
    public String getId() {
        return task != null ? task.getId() : null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAdded() {
        return status == STATUS_ADDED;
    }

    public boolean isUpdated() {
        return status == STATUS_UPDATED;
    }

    /** Typed in the editor and not stored yet (no stored task behind it). */
    public boolean isNew() {
        return task == null || status == STATUS_ADDED;
    }

    /** The name differs from the stored task's; always true for a new task with a name. */
    public boolean isNameChanged() {
        return task == null ? taskName != null : !equal(taskName, task.getName());
    }

    /** Whether this wraps that stored task. */
    public boolean isTask(ChecklistTask other) {
        return task != null && other != null && task.equals(other);
    }

    public String getTaskName() {
        return taskName;
    }

    /** Renames it; a loaded task becomes STATUS_UPDATED when the name changes. */
    public void setTaskName(String name) {
        if (status == STATUS_NORMAL && task != null && !equal(name, taskName)) {
            status = STATUS_UPDATED;
        }
        this.taskName = name;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        if (status == STATUS_NORMAL && task != null && completed != this.completed) {
            status = STATUS_UPDATED;
        }
        this.completed = completed;
    }

    public List<String> getMentionedUserIds() {
        return mentionedUserIds;
    }

    public void setMentionedUserIds(List<String> ids) {
        this.mentionedUserIds = ids != null ? ids : new ArrayList<String>();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DecorateChecklistTask)) {
            return false;
        }
        DecorateChecklistTask other = (DecorateChecklistTask) o;
        return task != null && other.task != null && task.equals(other.task);
    }

    @Override
    public int hashCode() {
        return task != null ? task.hashCode() : System.identityHashCode(this);
    }
}
