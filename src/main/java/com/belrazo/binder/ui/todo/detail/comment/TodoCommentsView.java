package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * A to-do's comments and activities as their presenter drives them (TodoCommentsFragment).
 */
public interface TodoCommentsView extends MvpView {
    void showActivities(List<BinderFeed> activities);

    /** The members one may mention in a comment. */
    void setMentionedMemberList(List<BinderMember> members);
}
