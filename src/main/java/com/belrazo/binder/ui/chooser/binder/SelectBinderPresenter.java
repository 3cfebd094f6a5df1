package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the user's binders for the chooser, creates a new binder, and reports the binder picked.
 */
public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {
    void loadBinders();

    void createBinder(String name);

    /**
     * Posts the choice: an ActionEvent whose id is the arguments' "action_id", with the binder as
     * source and the chooser's arguments as tag and arguments.
     */
    void onBoardSelected(UserBinder binder, Bundle args);
}
