package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * What a tab of a conversation (the chat, the files) asks of the conversation screen that holds
 * it.
 */
public interface ConversationModelDelegate {
    /** Adds the members of a team to the binder. */
    void addTeamMembers(BinderObject team);

    /** After a copy into another binder, opens that binder. */
    void openTargetBinderAfterCopied(UserBinder target);

    /** Shows the to-do in the to-do tab; autoOpenDetail opens its detail at once. */
    void openTodo(AbsTodo todo, boolean autoOpenDetail);

    void openTodoActivities(BinderTodo todo);
}
