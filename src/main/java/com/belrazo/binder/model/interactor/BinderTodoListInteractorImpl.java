/*
 * Follows one binder's to-dos through a single list subscription and creates new ones.
 * init(binder, callback) must come first, because retrieveTodoList and createTodo read the
 * binder's object id. retrieveTodoList starts the subscription: the list it delivers goes to the
 * caller's callback widened to AbsTodo, and changes go to the OnBinderTodoListCallback. cleanup
 * stops the subscription and drops that callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The to-dos of a binder ("todos" of the binder object) over the SDK core. Its list is followed
 * from retrieveTodoList on when a callback is given.
 */
public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {
    /**
     * Set only by init(binder, callback); cleanup leaves it in place.
     */
    private BinderObject binder;
    private OnBinderTodoListCallback callback;
    private final SdkCalls.ListSubscription<BinderTodo> todos =
            new SdkCalls.ListSubscription<>("todos", SdkCalls.of(BinderTodo::new));

    @Override
    public void init(BinderObject binder, OnBinderTodoListCallback callback) {
        this.binder = binder;
        this.callback = callback;
    }

    /** The binder was given with init(binder, callback). */
    @Override
    public void init() {
    }

    @Override
    public void retrieveTodoList(final Interactor.Callback<List<AbsTodo>> responseCallback) {
        // Errors are relayed unchanged. The list is copied into a new list of AbsTodo, because a
        // List<BinderTodo> is not a List<AbsTodo>.
        todos.start(binder.getObjectId(), null, null, new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> list) {
                if (responseCallback != null) {
                    responseCallback.onCompleted(new ArrayList<AbsTodo>(list));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (responseCallback != null) {
                    responseCallback.onError(errorCode, message);
                }
            }
        }, new SdkCalls.ChangeListener<BinderTodo>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderTodo> changes) {
                // Checked on each change, so changes that arrive after cleanup are dropped.
                if (callback == null) {
                    return;
                }
                if (!changes.created.isEmpty()) {
                    callback.onTodosCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    callback.onTodosUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    callback.onTodosDeleted(changes.deleted);
                }
            }
        });
    }

    @Override
    public void createTodo(String name, String note, List<String> assigneeIds,
            Interactor.Callback<BinderTodo> responseCallback) {
        final String binderId = binder.getObjectId();
        JsonRequest req = SdkCalls.request("CREATE_TODO", binderId, null);
        req.addDataItem("name", name);
        req.addDataItem("note", note);
        // Only the first assignee is sent, and a null or empty list sends none; for example, [u1,
        // u2] assigns u1.
        if (assigneeIds != null && !assigneeIds.isEmpty()) {
            req.addDataItem("assignee_id", assigneeIds.get(0));
        }
        SdkCalls.send(req, responseCallback, new SdkCalls.Parser<BinderTodo>() {
            @Override
            public BinderTodo parse(JsonResponseData data) {
                // Built from the binder id and the returned item_id only; name and note are not
                // filled in.
                BinderTodo todo = new BinderTodo();
                todo.setObjectId(binderId);
                todo.setId(data.stringValueWithKey("item_id"));
                return todo;
            }
        });
    }

    @Override
    public void cleanup() {
        // The binder stays set, so retrieveTodoList can start the subscription again.
        todos.stop();
        callback = null;
    }
}
