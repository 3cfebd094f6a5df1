/*
 * Process-wide entry point for finding people to call: it wraps a contacts interactor, a teams
 * interactor and a business-group interactor and routes lookups through them. initialize creates
 * and subscribes the interactors and must run first. Until then, and for contacts after cleanup,
 * the methods that depend on an interactor do nothing or return null. Local lookups try contacts
 * first and fall back to team members, both for text search and for id or phone lookups, while
 * searchOnline goes only to the group interactor.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

public class ContactsSearchApi implements UserContactsInteractor.OnUserContactCallback {
    private static final String TAG = "ContactsSearchApi";

    private UserContactsInteractor contactsInteractor;
    private UserTeamsInteractor teamsInteractor;
    private BizGroupInteractor bizGroupInteractor;
    /**
     * Volatile so the double-checked locking in getInstance hands a fully built object to other
     * threads.
     */
    private static volatile ContactsSearchApi instance;

    private ContactsSearchApi() {
    }

    public static ContactsSearchApi getInstance() {
        // The first check skips the class lock once the instance exists, and the second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ContactsSearchApi.class) {
                if (instance == null) {
                    instance = new ContactsSearchApi();
                }
            }
        }

        return instance;
    }

    public void initialize() {
        contactsInteractor = new UserContactsInteractorImpl();
        // Passing this registers the singleton as the listener for contact create, update and
        // delete events.
        contactsInteractor.init(SdkFactory.getBinderSdk(), this);
        // These subscription callbacks only log whether the first retrieval finished or failed,
        // and nothing else waits on them.
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, msg);
            }
        });

        bizGroupInteractor = new BizGroupInteractorImpl();

        teamsInteractor = new UserTeamsInteractorImpl();
        teamsInteractor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                Log.i(TAG, "retrieveTeams: completed");
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, msg);
            }
        });
    }

    /**
     * Releases only the contacts interactor. Afterwards search and addContactWithUserId do
     * nothing, and lookups skip contacts, until initialize runs again.
     */
    public void cleanup() {
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
    }

    /**
     * The lock covers only starting the request, and the callbacks run later, outside it. A null
     * resultCallback is allowed and simply gets nothing. Example: a query with contact matches
     * returns them directly. A query with none, or with a null list, is searched again among
     * teams, and that search's results or error are what the caller gets.
     */
    public synchronized void search(final String query, final Interactor.Callback<List<UserContactSearchItem>> resultCallback) {
        if (contactsInteractor != null) {
            contactsInteractor.search(query, new Interactor.Callback<List<UserContactSearchItem>>() {
                @Override
                public void onCompleted(List<UserContactSearchItem> result) {
                    if (result == null || result.isEmpty()) {
                        // Fall back to team members when no contact matches
                        if (teamsInteractor != null) {
                            teamsInteractor.search(query, new Interactor.Callback<List<UserContactSearchItem>>() {
                                @Override
                                public void onCompleted(List<UserContactSearchItem> result) {
                                    if (resultCallback != null) {
                                        resultCallback.onCompleted(result);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    if (resultCallback != null) {
                                        resultCallback.onError(errorCode, msg);
                                    }
                                }
                            });
                        }
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onCompleted(result);
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String msg) {
                    // A contacts error is passed on as it is, without trying the teams fallback.
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, msg);
                    }
                }
            });
        }
    }

    @Override
    public void onContactsCreated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> contacts) {

    }

    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback) {
        if (contactsInteractor != null) {
            contactsInteractor.addContactWithUserId(userId, callback);
        }
    }

    /**
     * Returns the contact record when the contacts interactor knows the id, otherwise a team
     * member with that id, otherwise null.
     */
    public UserObject getContactByUserId(String toUserId) {
        UserObject contact = null;
        if (contactsInteractor != null) {
            contact = contactsInteractor.getContactByUserId(toUserId);
        }

        if (contact == null && teamsInteractor != null) {
            contact = teamsInteractor.getContactByUserId(toUserId);
        }

        return contact;
    }

    /**
     * Uses the same two-step order as getContactByUserId, keyed by phone number, and returns null
     * when neither source matches.
     */
    public UserObject getContactByPhoneNum(String phoneNum) {
        UserObject contact = null;
        if (contactsInteractor != null) {
            contact = contactsInteractor.getContactByPhoneNum(phoneNum);
        }

        if (contact == null && teamsInteractor != null) {
            contact = teamsInteractor.getContactByPhoneNum(phoneNum);
        }

        return contact;
    }

    /**
     * Queries the business-group interactor directly, with no local fallback, and the caller's
     * callback receives its results or error unchanged.
     */
    public void searchOnline(final String query, Interactor.Callback<List<BizGroupMember>> callback) {
        if (bizGroupInteractor != null) {
            bizGroupInteractor.searchGroupMembers(null, query, 0, 100, callback);
        }
    }
}
