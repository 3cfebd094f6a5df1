package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * The binders of the signed-in user, as far as calls need them: the conversation with given
 * people, a new conversation, and the binder of a meet.
 */
public interface UserBindersInteractor extends Interactor {
    /** My conversations whose other members are exactly the invitees (by user id, unique id or email). */
    void retrieveConversations(InviteesVO invitees, Interactor.Callback<List<UserBinder>> callback);

    /** Starts a conversation with the invitees (user ids); private marks a one-to-one chat. */
    void startConversation(InviteesVO invitees, boolean isPrivate, Interactor.Callback<UserBinder> callback);

    /** My binders and conversations, meets left out. */
    void retrieveBinders(Interactor.Callback<List<UserBinder>> callback);

    /** Creates a binder of mine with that name. */
    void createBinder(String name, Interactor.Callback<UserBinder> callback);

    /** The binder of the meet with that id among my binders; fails with 404 when I have none. */
    void queryMeet(String meetId, Interactor.Callback<UserBinder> callback);
}
