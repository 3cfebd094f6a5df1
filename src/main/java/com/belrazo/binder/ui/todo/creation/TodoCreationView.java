package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The new to-do form as its presenter drives it (TodoCreationFragment).
 */
public interface TodoCreationView extends MvpView {
    /** The binder is loaded: the form shows what the user may do in it. */
    void updateViews();

    /** Someone's role in the binder changed. */
    void updateViewsAfterRoleChange();

    /** The members one may assign or mention. */
    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);
}
