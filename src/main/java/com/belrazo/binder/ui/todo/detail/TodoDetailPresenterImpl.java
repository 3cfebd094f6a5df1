package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows one to-do (its settings, activities and attachments) and changes it for its detail
 * screen. Choosers opened from the detail answer on the bus: 110 the binder to copy or move the
 * to-do to, 113 the files to attach.
 */
public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo>
        implements TodoDetailPresenter, TodoProfileInteractor.OnTodoProfileCallback {
    private static final String TAG = "TodoDetailPresenterImpl";

    /**
     * Set by initialize; when it is null, onViewCreate returns before creating the interactor, so
     * every edit on this presenter stays a no-op.
     */
    private BinderTodo todo;
    /**
     * Created on the first onViewCreate with a to-do and set back to null in cleanup; null means
     * "not started", and the edit methods and bus handler check it first.
     */
    private TodoProfileInteractor interactor;
    /**
     * Compared by isMine with the "arg_start_from_tag" argument of each bus event; it stays 0
     * until setStartFromTag is called.
     */
    private int startFromTag;
    /**
     * Kept from the last onCopyOrMove, because the chosen binder comes back later as a bus event
     * and not as a return value.
     */
    private boolean moving;
    /**
     * All activities are kept here, but only the last one and the count reach the view.
     */
    private final List<BinderFeed> activities = new ArrayList<>();
    private final List<BinderReference> references = new ArrayList<>();

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        BusProvider.getInstance().register(this);
    }

    @Override
    public void setStartFromTag(int tag) {
        startFromTag = tag;
    }

    @Override
    public void onViewCreate(TodoDetailView view) {
        super.onViewCreate(view);
        if (todo == null) {
            return;
        }
        view.showTodoDetails(todo);
        // A second view with the interactor already running finds both lists filled, so it
        // re-shows them instead of subscribing again.
        if (interactor != null) {
            showActivities();
            showReferences();
            return;
        }
        interactor = new TodoProfileInteractorImpl();
        // Passing this as the profile callback routes the to-do's later changes to the on...
        // methods at the end of this class.
        interactor.init(todo, this);
        interactor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                // Each subscription result replaces the whole list, so a repeated delivery does
                // not duplicate entries.
                activities.clear();
                activities.addAll(feeds);
                showActivities();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeActivities(), errorCode={}, message={}", errorCode, message);
            }
        });
        interactor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
            @Override
            public void onCompleted(List<BinderReference> refs) {
                references.clear();
                references.addAll(refs);
                showReferences();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeReferences(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    private void showActivities() {
        // With no activities the view is not called, so it keeps what it showed. With three feeds
        // it gets the third one and the count 3.
        if (mView != null && !activities.isEmpty()) {
            mView.showActivities(activities.get(activities.size() - 1), activities.size());
        }
    }

    private void showReferences() {
        if (mView != null) {
            // The view gets a copy, so later edits to this list do not change what it holds.
            mView.showReferences(new ArrayList<>(references));
        }
    }

    @Override
    public void updateName(String name) {
        if (interactor != null) {
            // The name is the only field given; the nulls and -1 fill the slots this call leaves
            // unset, just as setDueDate fills only the fourth.
            interactor.update(name, null, null, -1, getCallbackWithHideProgressOnly(Void.class, TAG, false));
        }
    }

    @Override
    public void setDueDate(long dueDate) {
        if (interactor != null) {
            interactor.update(null, null, null, dueDate, getCallbackWithHideProgressOnly(Void.class, TAG, false));
        }
    }

    @Override
    public void setRemindMe(long reminderTime) {
        if (interactor != null) {
            interactor.setReminderMe(reminderTime, getCallbackWithHideProgressOnly(Void.class, TAG, false));
        }
    }

    @Override
    public void completeTodo(boolean isCompleted) {
        if (interactor != null) {
            interactor.markCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, TAG, false));
        }
    }

    @Override
    public void flagTodo(boolean isFlagged) {
        if (interactor != null) {
            interactor.markFlagged(isFlagged, getCallbackWithHideProgressOnly(Void.class, TAG, false));
        }
    }

    @Override
    public void deleteAttachment(BinderReference reference) {
        if (interactor != null) {
            interactor.deleteReference(reference, getCallbackWithHideProgressOnly(Void.class, TAG, false));
        }
    }

    @Override
    public void onDeleteClick() {
        if (mView != null) {
            mView.showDeleteConfirmDialog();
        }
    }

    @Override
    public void deleteTodo() {
        // Without an interactor nothing happens, not even the progress indicator.
        if (interactor == null) {
            return;
        }
        showProgress();
        interactor.deleteTodo(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                if (mView != null) {
                    // onTodoDeleted calls the same method, so the detail closes by whichever path
                    // comes first.
                    mView.hideTodoDetails();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onCopyOrMove(boolean move) {
        moving = move;
        if (mView != null) {
            mView.showBinderSelectView();
        }
    }

    private boolean isMine(ActionEvent event) {
        // Events without arguments never match. With startFromTag 5, an event tagged 5 is handled
        // and one tagged 3 is ignored; an absent key reads as 0 and matches only an unset tag.
        Bundle args = event.getArguments();
        return args != null && args.getInt("arg_start_from_tag") == startFromTag;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Drops events that come before the interactor exists or after cleanup, and events from
        // choosers opened by other screens.
        if (interactor == null || !isMine(event)) {
            return;
        }
        switch (event.getId()) {
            case 110:
                copyTo((UserBinder) event.getSource());
                break;
            case 113:
                @SuppressWarnings("unchecked")
                List<EntityBase> files = (List<EntityBase>) event.getSource();
                // A null or empty selection makes no call.
                if (files != null && !files.isEmpty()) {
                    interactor.createReferences(files, getCallbackWithHideProgressOnly(Void.class, TAG, false));
                }
                break;
            default:
                break;
        }
    }

    /** Copies the to-do to the binder; a move then deletes it here. */
    private void copyTo(UserBinder binder) {
        if (binder == null) {
            return;
        }
        // Captured now, so a later onCopyOrMove during the copy cannot turn this copy into a move
        // or the reverse.
        final boolean move = moving;
        // For a move, the progress stays shown through both the copy and the delete and is hidden
        // once at the end.
        showProgress();
        interactor.copyTodo(binder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (!move) {
                    hideProgress();
                    if (mView != null) {
                        mView.showCopySuccessMessage();
                    }
                    return;
                }
                // The delete starts only after the copy has succeeded, so a failed copy leaves the
                // to-do where it was; a failed delete shows the error and also leaves it here.
                interactor.deleteTodo(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void r) {
                        hideProgress();
                        if (mView != null) {
                            mView.showMoveSuccessMessage();
                            mView.hideTodoDetails();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideProgress();
                        showError(message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    // ---- the to-do's changes ----

    @Override
    public void onTodoUpdated() {
        // Shows again the to-do object held since initialize.
        if (mView != null) {
            mView.showTodoDetails(todo);
        }
    }

    @Override
    public void onTodoDeleted() {
        if (mView != null) {
            mView.hideTodoDetails();
        }
    }

    @Override
    public void onTodoReminderUpdated() {
        onTodoUpdated();
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        // New feeds are appended at the end, which is where showActivities takes the latest from.
        activities.addAll(feeds);
        showActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        // The list itself is not changed here; the view is only redrawn.
        showActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        // Entries are removed by equals of BinderFeed, so only feeds equal to ones already held
        // disappear.
        activities.removeAll(feeds);
        showActivities();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> refs) {
        references.addAll(refs);
        showReferences();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> refs) {
        showReferences();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> refs) {
        // As with activities, removal goes by equals of BinderReference.
        references.removeAll(refs);
        showReferences();
    }

    /**
     * Comments are not shown in this detail, so their changes are ignored here and in the two
     * methods below.
     */
    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
    }
}
