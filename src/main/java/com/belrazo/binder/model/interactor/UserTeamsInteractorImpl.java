/*
 * Keeps a live subscription to the signed-in user's "teams" list and answers member lookups from
 * the teams it holds when each call is made. subscribe starts the subscription, and cleanup stops
 * it. search and the getContact methods read teams.current() without sending a request, so their
 * results depend on what the subscription has delivered so far.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.UserContactSearchItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The teams ("teams" of the signed-in user's object) over the SDK core. A team item of the user
 * carries the id of the team object, whose "member" items are its members.
 */
public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private final SdkCalls.ListSubscription<UserTeam> teams = new SdkCalls.ListSubscription<>("teams",
            new SdkCalls.Factory<UserTeam>() {
                @Override
                public UserTeam create(String objectId, String itemId) {
                    // Only the item id is used; objectId is ignored.
                    return new UserTeam(itemId);
                }
            });

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserTeam>> callback) {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // With no current user, the subscription is started with a null object id.
        teams.start(me != null ? me.getUserId() : null, null, null, new Interactor.Callback<List<UserTeam>>() {
            @Override
            public void onCompleted(List<UserTeam> list) {
                // The callback may be null, so the subscription can be started just to keep the
                // teams filled for lookups.
                if (callback != null) {
                    callback.onCompleted(list);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        }, null);
    }

    private List<TeamMember> members() {
        List<TeamMember> members = new ArrayList<>();
        // Members of all teams are concatenated as they are, so someone in two teams appears
        // twice.
        for (UserTeam team : teams.current()) {
            members.addAll(team.getMembers());
        }
        return members;
    }

    @Override
    public void search(String query, Interactor.Callback<List<UserContactSearchItem>> callback) {
        if (callback != null) {
            // The search runs synchronously over the members held now and answers before search
            // returns.
            callback.onCompleted(ContactMatcher.search(members(), query));
        }
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        return ContactMatcher.byUserId(members(), userId);
    }

    @Override
    public UserObject getContactByPhoneNum(String phoneNum) {
        return ContactMatcher.byPhoneNum(members(), phoneNum);
    }

    @Override
    public void cleanup() {
        teams.stop();
    }
}
