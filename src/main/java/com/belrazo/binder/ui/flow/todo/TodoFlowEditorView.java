package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The editor of a to-do: its fields as they are now, and the outcome of copying and moving it.
 */
public interface TodoFlowEditorView extends MvpView {
    void setTitle(String title);

    void setDescription(String description);

    void setDueDate(long dueDate);

    void setRemindOn(long remindTime);

    void setMarked(boolean marked);

    void setAssigneeName(String assigneeName);

    void setTotalAttachmentCount(int count);

    void enableEditing(boolean enabled);

    void updateViewsAfterRoleChange(boolean canWrite, boolean canManage);

    /** Asks for the binder to copy (or move) the to-do to. */
    void selectTargetBinder(boolean isMove);

    void showCopySuccessMessage();

    void showMoveSuccessMessage();

    void closeView();
}
