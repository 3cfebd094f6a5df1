/*
 * Builds the assignee list from a binder's members and performs assignments through a to-do
 * interactor. initialize stores the binder, and onViewCreate, a successful load and any member
 * change all rebuild the list through refreshUsers. refreshUsers sorts the members, drops null and
 * bot entries, and follows each team row with that team's members. assignTo shows progress and
 * uses a new interactor for each call, and its callback hides progress again. Most other binder
 * callbacks do nothing.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject> implements TodoAssigneeListPresenter, BinderInteractor.OnBinderCallback {
    private final static String TAG = "TodoAssigneeListPresenterImpl";

    /**
     * Set by initialize, which has to run before onViewCreate because refreshUsers reads it
     * without a null check.
     */
    private BinderObject binderObject;

    /**
     * Produces sorted members with each team's own members following its row. For example, members
     * "Zed" (a team of B and A) and "amy" give amy, Zed, B, A; team members keep the team's order
     * and are not sorted.
     */
    private void refreshUsers() {
        List<UserObject> users = new ArrayList<UserObject>();
        List<BinderMember> binderMembers = binderObject.getMembers();

        if (null != binderMembers && binderMembers.size() > 1) {
            // Collections.sort reorders the very list object getMembers returned.
            Collections.sort(binderMembers, NAME_COMPARATOR);
        }

        if (null != binderMembers) {
            Iterator<BinderMember> forMembers = binderMembers.iterator();
            while (forMembers.hasNext()) {
                BinderMember member = forMembers.next();
                // members with login type 100 are dropped from the binder's member list
                if (member == null || member.getLoginType() == UserObject.LOGIN_TYPE_BOT) {
                    // Removing through the iterator lets the loop drop entries from the list it is
                    // walking without a ConcurrentModificationException.
                    forMembers.remove();
                    continue;
                }
                // Non-team members are added and the loop moves on; a team member is added and
                // then followed by its team's members.
                if (member.isTeam()) {
                    users.add(member);
                } else {
                    users.add(member);
                    continue;
                }

                UserTeam team = member.getTeam();
                // A team with no team object or no member list adds only its own row.
                if (team == null) continue;

                List<TeamMember> members = team.getMembers();
                if (members == null) continue;

                for (TeamMember m : members) {
                    if (m == null) continue;
                    users.add(m);
                }
            }
        }

        // With no view attached, the built list is dropped.
        if (mView != null) {
            mView.showUsers(users);
        }
    }

    /**
     * Package-private factory; assignTo gets a new interactor from it on every call.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void assignTo(BinderTodo todo, UserObject user) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", todo, user);
        showProgress();

        TodoProfileInteractor interactor = createInteractor();
        // The interactor is bound to the given to-do before assignTo runs on it.
        interactor.init(todo, null);
        // The callback only hides progress, and the result is not otherwise handled here.
        interactor.assignTo(user, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setTeamId(String id) {

    }

    @Override
    public void initialize(BinderObject data) {
        binderObject = data;
    }

    @Override
    public void onViewCreate(TodoAssigneeListView view) {
        super.onViewCreate(view);
        refreshUsers();
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderLoadSuccess(boolean changed) {
        // A successful load hides progress and rebuilds the list.
        hideProgress();
        refreshUsers();
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember typingMember, long timeStamp) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        // Created, updated and deleted member events all rebuild the whole list and ignore the
        // members passed in.
        refreshUsers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        refreshUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        refreshUsers();
    }

    /**
     * Case-insensitive, with null names treated as empty so they sort first; null, "bob" and
     * "Alice" order as null, "Alice", "bob".
     */
    private static Comparator<BinderMember> NAME_COMPARATOR = new Comparator<BinderMember>() {
        @Override
        public int compare(BinderMember object1, BinderMember object2) {
            String s1 = object1.getName();
            String s2 = object2.getName();
            if (s1 == null) s1 = "";
            if (s2 == null) s2 = "";
            return s1.compareToIgnoreCase(s2);
        }
    };
}
