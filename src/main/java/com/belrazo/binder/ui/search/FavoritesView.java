package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The bookmarks screen: the bookmarked feeds, opening a feed's binder, and closing.
 */
public interface FavoritesView extends MvpView {
    void setListItems(List<BinderFeed> feeds);

    void openBinder(BinderFeed feed);

    void close();
}
