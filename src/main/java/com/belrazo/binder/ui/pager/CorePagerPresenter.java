package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Gives a pager the pages to swipe through (the pages of a folder, or the attachments of a flow,
 * to-do or transaction, as CorePagerVO says) and keeps it up to date.
 */
public interface CorePagerPresenter extends MvpPresenter<CorePagerView, CorePagerVO> {
    /** Loads the pages again; the callback gets them. */
    void reload(Interactor.Callback<List<EntityBase>> resultCallback);

    /** Stops loading the pages by itself once the binder has loaded. */
    void disableAutoReload();
}
