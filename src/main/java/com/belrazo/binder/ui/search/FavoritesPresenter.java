package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the bookmarked feeds of a binder (initialized with a BinderObject) or of all the user's
 * binders (with the user), and removes bookmarks.
 */
public interface FavoritesPresenter extends MvpPresenter<FavoritesView, EntityBase> {
    void unfavoriteFeed(BinderFeed feed);

    /** Opens the feed where it lives. */
    void jumpToFeed(BinderFeed feed);
}
