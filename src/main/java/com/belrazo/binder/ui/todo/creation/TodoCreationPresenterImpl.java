/*
 * Presenter behind the to-do creation bar; it owns a to-do list interactor and a binder
 * interactor. initialize stores the binder and creates both interactors, and it must come before
 * onViewCreate, which registers the binder callback and then starts loading the binder. When the
 * load succeeds, the presenter subscribes to members, fetches bots, and pushes both to the view,
 * together with a permission refresh. addTodo creates the to-do through the list interactor and
 * posts a bus event on success. cleanup releases both interactors.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder>
        implements TodoCreationPresenter {

    private static final String TAG = "TodoCreationPresenterImpl";
    /**
     * Kept from initialize so that onViewCreate can pass it to binderInteractor.load.
     */
    private UserBinder userBinder;

    /**
     * Bound to the binder's inner binder in initialize and set to null by cleanup, so addTodo only
     * works between those two calls.
     */
    private BinderTodoListInteractor todoListInteractor;
    private BinderInteractor binderInteractor;

    @Override
    public void addTodo(String name, List<String> assigneeIds) {
        Log.i(TAG, "addTodo called with: name = {}", name);

        // The description is passed as null. On success the lists are told to reload; only errors
        // reach the view, through showError.
        todoListInteractor.createTodo(name, null, assigneeIds, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo binderTodo) {
                Log.i(TAG, "onCompleted called with: response = {}", binderTodo);
                // The to-do lists reload on event 171 (no to-do to leave out).
                ActionEvent event = new ActionEvent(171);
                event.setArguments(new Bundle());
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                // Error messages are routed through the base class showError.
                TodoCreationPresenterImpl.this.showError(errorMessage);
            }
        });
    }

    /**
     * Returns false until initialize has created the binder interactor and after cleanup has
     * cleared it; otherwise it returns whatever the interactor reports.
     */
    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up and then nulled; the callbacks check for null, so events
        // that arrive late do nothing.
        super.cleanup();

        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    /**
     * Package-private factory; a subclass in the same package can override it to supply another
     * interactor.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder userBinder) {
        this.userBinder = userBinder;

        this.todoListInteractor = createTodoListInteractor();
        // The second argument is passed as null.
        todoListInteractor.init(userBinder.getInnerBinder(), null);

        binderInteractor = createBinderInteractor();
    }

    @Override
    public void onViewCreate(TodoCreationView view) {
        super.onViewCreate(view);
        // The callback is registered before load is called at the end of the method, so that the
        // load result reaches it.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isNew) {
                // This check skips the subscriptions when cleanup has already run before the load
                // finished.
                if (binderInteractor != null) {
                    binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {

                        @Override
                        public void onCompleted(List<BinderMember> response) {
                            if (mView != null) {
                                mView.reloadBinderMembers(response);
                            }
                        }

                        // Member and bot errors are ignored, so the mention list just stays as it
                        // was.
                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                    binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> bots) {
                            if (mView != null) {
                                mView.reloadBots(bots);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                }

                // Runs even after cleanup, as long as a view is attached, so the input bar
                // reflects write permission once the binder has loaded.
                if (mView != null) {
                    mView.updateViews();
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {
            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderMembersCreated(final List<BinderMember> members) {
            }

            // A change to members may change roles, and so write permission; the view re-checks
            // canWrite.
            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange();
                }
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long ts) {
            }
        });
        // Starts the asynchronous load; its outcome comes back through the callback registered
        // just above.
        binderInteractor.load(userBinder, null);
    }

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }
}
