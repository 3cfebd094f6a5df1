package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * A to-do's detail as its presenter drives it (TodoDetailFragment).
 */
public interface TodoDetailView extends MvpView {
    void showTodoDetails(BinderTodo todo);

    /** The latest activity and how many there are. */
    void showActivities(BinderFeed latestFeed, int activitiesCount);

    void showReferences(List<BinderReference> references);

    boolean isCompleted();

    void showDeleteConfirmDialog();

    /** Asks for the binder to copy or move the to-do to. */
    void showBinderSelectView();

    void showCopySuccessMessage();

    void showMoveSuccessMessage();

    /** The to-do is gone: the detail closes. */
    void hideTodoDetails();

    /** The detail was closed; it forgets its to-do. */
    void onViewClosed();
}
