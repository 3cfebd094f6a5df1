package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.UserContactSearchItem;

import java.util.Collection;
import java.util.List;

/**
 * The teams of the signed-in user and their members, for looking people up.
 */
public interface UserTeamsInteractor extends Interactor {
    void subscribe(Interactor.Callback<Collection<UserTeam>> callback);

    /** The team members whose name, email or phone number contains the query. */
    void search(String query, Interactor.Callback<List<UserContactSearchItem>> callback);

    /** Among the members of the teams known so far; null when none matches. */
    UserObject getContactByUserId(String userId);

    UserObject getContactByPhoneNum(String phoneNum);
}
