package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What a to-do's detail asks of its presenter (TodoDetailPresenterImpl).
 */
public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {
    /** The screen the detail was opened from; answers of choosers opened from elsewhere are ignored. */
    void setStartFromTag(int tag);

    void updateName(String name);

    /** 0 clears the due date. */
    void setDueDate(long dueDate);

    /** 0 clears the reminder. */
    void setRemindMe(long reminderTime);

    void completeTodo(boolean isCompleted);

    void flagTodo(boolean isFlagged);

    void deleteAttachment(BinderReference reference);

    /** Asks to confirm the deletion first. */
    void onDeleteClick();

    void deleteTodo();

    /** Copies the to-do to another binder, or moves it there (move). */
    void onCopyOrMove(boolean move);
}
