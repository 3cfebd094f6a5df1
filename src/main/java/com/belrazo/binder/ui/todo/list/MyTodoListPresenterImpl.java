/*
 * Loads a list of to-dos for a view, reading either the user's own list or one binder's list, and
 * keeps only entries of type "old_todo". The expected order is initialize (choose the interactor
 * and register on the event bus), then onViewCreate (init the interactor and load), then cleanup
 * (unregister and drop the interactor). Completing or flagging an item picks an interactor by the
 * item's concrete class and shows progress until the callback ends it. Opening and closing a
 * detail post numbered ActionEvents on the bus, and event 171 reloads the list with one item left
 * out.
 */
package com.belrazo.binder.ui.todo.list;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.Iterator;
import java.util.List;

public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder> implements TodoListPresenter {
    private static final String TAG = "MyTodoListPresenterImpl";

    /**
     * Null after cleanup; processEvent checks for this before using it.
     */
    MyTodoListInteractor interactor;

    @Override
    public void initialize(UserBinder binder) {
        // A null binder selects the user-wide list; otherwise the binder-scoped interactor reloads
        // the whole list on every create, update or delete.
        interactor = binder == null ? createInteractor() : createBinderInteractor(binder);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);
        // The interactor is initialised before the first retrieval, which excludes nothing beyond
        // the type filter.
        interactor.init();
        refreshTodoList();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Unregistering before nulling the interactor stops further bus events; any event already
        // in flight hits the null check in processEvent.
        BusProvider.getInstance().unregister(this);
        interactor.cleanup();
        interactor = null;
    }

    @Override
    public void onTodoDetailClosed() {
        // Event 109 carries arg_start_from_tag = 1, and the list is reloaded afterwards.
        ActionEvent event = new ActionEvent(109);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 1);
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);

        refreshTodoList();
    }

    @Override
    public void onTodoClicked(AbsTodo binderTodo) {
        // Event 108 carries the clicked item as its tag and is posted before the view opens the
        // detail.
        ActionEvent event = new ActionEvent(108);
        event.setTag(binderTodo);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 1);
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);
        if (mView != null) {
            mView.openTodoDetail(binderTodo);
        }
    }

    @Override
    public boolean canWrite() {
        // Always false for this presenter, and reorderTodo below does nothing.
        return false;
    }

    @Override
    public void reorderTodo(AbsTodo binderTodo, AbsTodo refTodo) {
    }

    @Override
    public void completeTodo(AbsTodo binderTodo, boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", binderTodo, isCompleted);
        if (mView != null) {
            mView.showProgress();
        }
        if (binderTodo instanceof BinderTodo) {
            TodoProfileInteractor todoProfileInteractor = createTodoProfileInteractor();
            todoProfileInteractor.init((BinderTodo) binderTodo, null);
            todoProfileInteractor.markCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else if (binderTodo instanceof BinderFlow) {
            BinderFlowInteractor binderFlowInteractor = new BinderFlowInteractorImpl();
            // Only the flow itself is supplied; the four other init arguments are null.
            binderFlowInteractor.init((BinderFlow) binderTodo, null, null, null, null);

            binderFlowInteractor.setCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else {
            if (mView != null) {
                mView.hideProgress();
            }
        }
    }

    @Override
    public void flagTodo(AbsTodo binderTodo, boolean isFlag) {
        Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", binderTodo, isFlag);
        if (mView != null) {
            mView.showProgress();
        }
        // Same dispatch as completeTodo, calling markFlagged or setFlagged instead.
        if (binderTodo instanceof BinderTodo) {
            TodoProfileInteractor todoProfileInteractor = createTodoProfileInteractor();
            todoProfileInteractor.init((BinderTodo) binderTodo, null);
            todoProfileInteractor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else if (binderTodo instanceof BinderFlow) {
            BinderFlowInteractor binderFlowInteractor = new BinderFlowInteractorImpl();
            binderFlowInteractor.init((BinderFlow) binderTodo, null, null, null, null);

            binderFlowInteractor.setFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else {
            if (mView != null) {
                mView.hideProgress();
            }
        }
    }

    private void refreshTodoList() {
        loadTodoList(null, null);
    }

    /**
     * A new interactor is created for every complete or flag request rather than reused.
     */
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    MyTodoListInteractor createInteractor() {
        return new MyTodoListInteractorImpl();
    }

    /** A binder's to-dos, listed again on each change pushed to them. */
    MyTodoListInteractor createBinderInteractor(UserBinder binder) {
        BinderTodoListInteractor binderInteractor = new BinderTodoListInteractorImpl();
        // Each callback ignores the list it receives and reloads the full list.
        binderInteractor.init(binder.getInnerBinder(), new BinderTodoListInteractor.OnBinderTodoListCallback() {
            @Override
            public void onTodosCreated(List<BinderTodo> todos) {
                refreshTodoList();
            }

            @Override
            public void onTodosUpdated(List<BinderTodo> todos) {
                refreshTodoList();
            }

            @Override
            public void onTodosDeleted(List<BinderTodo> todos) {
                refreshTodoList();
            }
        });
        return binderInteractor;
    }

    /**
     * The exclusion applies only when both ids are non-empty. With ("t1", "b1"), an item with id
     * t1 in binder b1 is removed whatever its type, while t1 in binder b2 stays only if its type
     * is "old_todo". The response is filtered in place through its iterator, so it must support
     * remove.
     */
    private void loadTodoList(final String ignorableTodoId, final String ignorableBinderId) {
        showProgress();
        interactor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Drop the ignored todo and everything that is not an old-style todo
                Iterator<AbsTodo> it = response.iterator();
                while (it.hasNext()) {
                    AbsTodo todo = it.next();
                    if (!TextUtils.isEmpty(ignorableTodoId) && !TextUtils.isEmpty(ignorableBinderId)
                            && TextUtils.equals(todo.getId(), ignorableTodoId)
                            && TextUtils.equals(todo.getBinderId(), ignorableBinderId)) {
                        it.remove();
                    } else if (!todo.getType().equals("old_todo")) {
                        it.remove();
                    }
                }

                // Progress is hidden before the null check, and mView can be null once the view
                // has gone.
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                // The server message is shown as given.
                showError(errorMsg);
            }
        });
    }

    @Subscribe
    public void processEvent(final ActionEvent event) {
        // Ignores events that arrive after cleanup or with no payload.
        if (interactor == null || event == null) {
            return;
        }
        switch (event.getId()) {
            case 171:
                // Binder-scoped lists ignore event 171. The user-wide list reloads without the
                // item named by ItemId and BinderId in the event's arguments.
                if (interactor instanceof BinderTodoListInteractor) {
                    return;
                }
                BaseBundle bundle = event.getArguments();
                String todoId = bundle.getString("ItemId");
                String binderId = bundle.getString("BinderId");
                loadTodoList(todoId, binderId);
                break;
        }
    }
}
