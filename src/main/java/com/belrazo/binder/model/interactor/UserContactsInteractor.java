package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

/**
 * The contacts of the signed-in user: following them, looking them up and adding one.
 */
public interface UserContactsInteractor extends Interactor {
    /** The contacts that were added, changed or removed since subscribe. */
    interface OnUserContactCallback {
        void onContactsCreated(List<UserContact> contacts);

        void onContactsUpdated(List<UserContact> contacts);

        void onContactsDeleted(List<UserContact> contacts);
    }

    void init(MxBinderSdk binderSdk, OnUserContactCallback callback);

    void subscribe(Interactor.Callback<Collection<UserContact>> callback);

    /** The contacts whose name, email or phone number contains the query. */
    void search(String query, Interactor.Callback<List<UserContactSearchItem>> callback);

    void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback);

    /** Among the contacts known so far; null when none matches. */
    UserObject getContactByUserId(String userId);

    /** Among the contacts known so far, by any of their numbers; null when none matches. */
    UserObject getContactByPhoneNum(String phoneNum);
}
