package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's to-dos ("todos" of the user object) over the SDK core.
 */
public class MyTodoListInteractorImpl implements MyTodoListInteractor {
    /**
     * Set only by init; it is null when no current user is known, and the request then goes out
     * with a null object id.
     */
    private String userId;

    @Override
    public void init() {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        userId = me != null ? me.getUserId() : null;
    }

    @Override
    public void retrieveTodoList(Interactor.Callback<List<AbsTodo>> callback) {
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", userId, null);
        req.addDataItem("property", "todos");
        // On SUCCESS, SdkCalls runs this parser only when the answer carries data; an answer
        // without data reaches the callback as null, not as an empty list.
        SdkCalls.send(req, callback, new SdkCalls.Parser<List<AbsTodo>>() {
            @Override
            public List<AbsTodo> parse(JsonResponseData data) {
                List<AbsTodo> todos = new ArrayList<>();
                List<JsonResponseData> entries = data.datasWithKey("todos");
                if (entries != null) {
                    for (JsonResponseData e : entries) {
                        // Only an entry whose type is exactly "flow" becomes a BinderFlow; any
                        // other type, or none, falls back to BinderTodo.
                        AbsTodo todo = "flow".equals(e.stringValueWithKey("type")) ? new BinderFlow() : new BinderTodo();
                        todo.setObjectId(e.stringValueWithKey("object_id"));
                        todo.setId(e.stringValueWithKey("id"));
                        todos.add(todo);
                    }
                }
                return todos;
            }
        });
    }

    @Override
    public void cleanup() {
    }
}
