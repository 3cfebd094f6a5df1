/*
 * Answers queries about the signed-in user's binders and creates new ones. Lookups go through
 * myBinders, which fetches the user's whole binder list in one request and keeps only the entries
 * a Filter accepts; each public lookup supplies its own Filter, and queryMeet also reduces the
 * filtered list to a single result. Creation sends a board-create request under the user's id and
 * builds the result from the returned board id. The current user is fetched again on each call, so
 * no state is held and cleanup has nothing to release.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's binder list ("binders" of the user object) over the SDK core.
 */
public class UserBindersInteractorImpl implements UserBindersInteractor {

    /**
     * Null when no user is signed in; callers still send their request with that null id.
     */
    private static String myUserId() {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return me != null ? me.getUserId() : null;
    }

    /** Lists my binders, then passes the ones the filter keeps on. */
    private void myBinders(final Interactor.Callback<List<UserBinder>> callback, final Filter filter) {
        final String me = myUserId();
        // The list is requested on the user object, so the response holds all of that user's
        // binders and filtering happens only on the client.
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", me, null);
        req.addDataItem("property", "binders");
        SdkCalls.send(req, callback, new SdkCalls.Parser<List<UserBinder>>() {
            @Override
            public List<UserBinder> parse(JsonResponseData data) {
                List<UserBinder> kept = new ArrayList<>();
                for (UserBinder binder : SdkCalls.entities(data, "binders", SdkCalls.of(UserBinder::new))) {
                    if (filter.keep(binder)) {
                        kept.add(binder);
                    }
                }
                return kept;
            }
        });
    }

    /**
     * Decides per binder whether myBinders keeps it; the order of the kept binders follows the
     * response.
     */
    private interface Filter {
        boolean keep(UserBinder binder);
    }

    @Override
    public void retrieveConversations(final InviteesVO invitees, Interactor.Callback<List<UserBinder>> callback) {
        // The user id is read once, so every binder in one response is compared against the same
        // "me".
        final String me = myUserId();
        myBinders(callback, new Filter() {
            @Override
            public boolean keep(UserBinder binder) {
                if (!binder.isConversation()) {
                    return false;
                }
                // The signed-in user is removed from the members so that only the other people are
                // compared with the invitees.
                List<BinderMember> others = new ArrayList<>();
                for (BinderMember m : binder.getInnerBinder().getMembers()) {
                    if (!TextUtils.equals(m.getUserId(), me)) {
                        others.add(m);
                    }
                }
                // Recomputed for each binder; it depends only on the invitees and me.
                List<String> wanted = wanted(invitees, me);
                // A size check plus the loop below makes a match: with invitees user id A and
                // email b@x, a conversation of me, A and a member whose email is b@x is kept,
                // while one that also has a third person fails here.
                if (others.size() != wanted.size()) {
                    return false;
                }
                for (BinderMember m : others) {
                    // A member matches if any one of its user id, unique id or email is among the
                    // wanted strings.
                    if (!wanted.contains(m.getUserId()) && !wanted.contains(m.getUniqueId())
                            && !wanted.contains(m.getEmail())) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The invitees' ids, unique ids and emails, me left out. */
    private static List<String> wanted(InviteesVO invitees, String me) {
        List<String> wanted = new ArrayList<>();
        // Only user ids are compared with me; unique ids from the org map and emails are added as
        // they are.
        if (invitees.getUserIds() != null) {
            for (String id : invitees.getUserIds()) {
                if (!TextUtils.equals(id, me)) {
                    wanted.add(id);
                }
            }
        }
        if (invitees.getOrgIds() != null) {
            // The map keys are not used; every unique id in every value list is added.
            for (Map.Entry<String, List<String>> e : invitees.getOrgIds().entrySet()) {
                wanted.addAll(e.getValue());
            }
        }
        if (invitees.getEmails() != null) {
            wanted.addAll(invitees.getEmails());
        }
        return wanted;
    }

    @Override
    public void startConversation(InviteesVO invitees, boolean isPrivate, Interactor.Callback<UserBinder> callback) {
        final String me = myUserId();
        JsonRequest req = SdkCalls.request("CREATE_BOARD", me, null);
        req.addDataItem("is_conversation", true);
        // Only the invitees' user ids are sent; their unique ids and emails play no part in
        // creating the conversation.
        req.addDataItem("user_ids", invitees.getUserIds());
        req.addDataItem("is_private", isPrivate);
        SdkCalls.send(req, callback, new SdkCalls.Parser<UserBinder>() {
            @Override
            public UserBinder parse(JsonResponseData data) {
                // The new binder is built from the current user and the returned board id, not
                // from a fresh fetch.
                return UserBinder.of(me, data.stringValueWithKey("board_id"));
            }
        });
    }

    @Override
    public void retrieveBinders(Interactor.Callback<List<UserBinder>> callback) {
        myBinders(callback, new Filter() {
            @Override
            public boolean keep(UserBinder binder) {
                // Keeps binders and conversations alike; only meets are dropped.
                return !binder.isMeet();
            }
        });
    }

    @Override
    public void createBinder(String name, Interactor.Callback<UserBinder> callback) {
        final String me = myUserId();
        JsonRequest req = SdkCalls.request("CREATE_BOARD", me, null);
        req.addDataItem("name", name);
        SdkCalls.send(req, callback, new SdkCalls.Parser<UserBinder>() {
            @Override
            public UserBinder parse(JsonResponseData data) {
                return UserBinder.of(me, data.stringValueWithKey("board_id"));
            }
        });
    }

    @Override
    public void queryMeet(final String meetId, final Interactor.Callback<UserBinder> callback) {
        myBinders(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> meets) {
                if (callback == null) {
                    return;
                }
                // An empty or null filtered list becomes a 404 error; with several matches the
                // first in response order is returned.
                if (meets == null || meets.isEmpty()) {
                    callback.onError(404, "no meet " + meetId);
                } else {
                    callback.onCompleted(meets.get(0));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        }, new Filter() {
            @Override
            public boolean keep(UserBinder binder) {
                // A meet is matched by its session key, which is compared with the given meet id.
                return binder.isMeet() && TextUtils.equals(binder.getSessionKey(), meetId);
            }
        });
    }

    @Override
    public void cleanup() {
    }
}
