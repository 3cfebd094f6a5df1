/*
 * Follows the signed-in user's contacts and answers lookups from the copy held by the
 * subscription. subscribe starts the "contacts" subscription under the current user's id, sending
 * its first list to the caller and later changes to the callback from init. search and the two
 * getters run locally on contacts.current() through ContactMatcher without a request, so they only
 * see what the subscription has loaded; addContactWithUserId is the only method here that writes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The contacts ("contacts" of the signed-in user's object) over the SDK core.
 */
public class UserContactsInteractorImpl implements UserContactsInteractor {
    private OnUserContactCallback callback;
    private final SdkCalls.ListSubscription<UserContact> contacts =
            new SdkCalls.ListSubscription<>("contacts", SdkCalls.of(UserContact::new));

    @Override
    public void init(MxBinderSdk binderSdk, OnUserContactCallback callback) {
        // The SDK argument is not kept; only the callback is stored.
        this.callback = callback;
    }

    private static String myUserId() {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return me != null ? me.getUserId() : null;
    }

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserContact>> responseCallback) {
        // The subscription delivers a List, so this adapter hands it to the caller's Collection
        // callback and tolerates a null caller.
        contacts.start(myUserId(), null, null, new Interactor.Callback<List<UserContact>>() {
            @Override
            public void onCompleted(List<UserContact> list) {
                if (responseCallback != null) {
                    responseCallback.onCompleted(list);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (responseCallback != null) {
                    responseCallback.onError(errorCode, message);
                }
            }
        }, new SdkCalls.ChangeListener<UserContact>() {
            @Override
            public void onChanges(SdkCalls.Changes<UserContact> changes) {
                if (callback == null) {
                    return;
                }
                if (!changes.created.isEmpty()) {
                    callback.onContactsCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    callback.onContactsUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    callback.onContactsDeleted(changes.deleted);
                }
            }
        });
    }

    @Override
    public void search(String query, Interactor.Callback<List<UserContactSearchItem>> responseCallback) {
        if (responseCallback != null) {
            // Answers synchronously from the contacts held so far, so the result is delivered
            // before this method returns.
            responseCallback.onCompleted(ContactMatcher.search(contacts.current(), query));
        }
    }

    @Override
    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> responseCallback) {
        final String me = myUserId();
        JsonRequest req = SdkCalls.request("USER_ADD_CONTACT", me, null);
        req.addDataItem("user_id", userId);
        SdkCalls.send(req, responseCallback, new SdkCalls.Parser<UserContact>() {
            @Override
            public UserContact parse(JsonResponseData data) {
                UserContact contact = new UserContact();
                // The new contact is labelled with the signed-in user and the item id from the
                // response only.
                contact.setObjectId(me);
                contact.setId(data.stringValueWithKey("item_id"));
                return contact;
            }
        });
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        // The current contacts are copied into a new list before matching, so the matcher works on
        // its own list.
        return ContactMatcher.byUserId(new ArrayList<>(contacts.current()), userId);
    }

    @Override
    public UserObject getContactByPhoneNum(String phoneNum) {
        return ContactMatcher.byPhoneNum(new ArrayList<>(contacts.current()), phoneNum);
    }

    @Override
    public void cleanup() {
        contacts.stop();
        // Dropping the callback makes the listener return early for any change still in flight.
        callback = null;
    }
}
