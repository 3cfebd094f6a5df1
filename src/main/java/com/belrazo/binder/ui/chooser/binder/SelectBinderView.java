package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

/**
 * The binder chooser: the user's binders to pick from, and the outcome of creating a new one.
 */
public interface SelectBinderView extends MvpView {
    /** The binders to choose from; the view may remove entries from the collection. */
    void updateBinders(Collection<UserBinder> binders);

    void onNewBinderCreateSuccess(UserBinder binder);

    void onNewBinderCreateFailed(int errorCode, String reason);
}
