/*
 * Keeps the scope passed to initialize and loads that scope's bookmarked feeds into the view each
 * time one is created. Removing a bookmark uses its own short-lived binder-feeds interactor, built
 * for the feed's binder. Opening a feed and titling a row go to shared navigation and binder
 * helpers. initialize must run before onViewCreate, because the scope is read there.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFeedsInteractor;
import com.belrazo.binder.model.interactor.UserFeedsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Loads the bookmarked feeds in scope when the view is ready; a removed bookmark is cleared in
 * the feed's binder. Rows show the title of the binder a feed is in.
 */
public class FavoritesPresenterImpl extends MvpPresenterBase<FavoritesView, EntityBase>
        implements FavoritesPresenter, PinFavoriteAdapter.OnPinFavoriteProvider {
    private static final String TAG = "FavoritesPresenterImpl";
    /**
     * Passed unchanged to retrieveFavoriteFeeds, so it stays null if initialize has not run yet.
     */
    private EntityBase scope;
    private UserFeedsInteractor interactor;

    @Override
    public void initialize(EntityBase data) {
        scope = data;
    }

    @Override
    public void onViewCreate(FavoritesView view) {
        super.onViewCreate(view);
        // Created lazily so a later onViewCreate reuses it. Because cleanup nulls it, the next
        // view after cleanup gets a new one.
        if (interactor == null) {
            interactor = new UserFeedsInteractorImpl();
        }
        showProgress();
        // The reply can arrive after the view is gone, so the list is set only while mView is
        // non-null. Progress is hidden on success and on error alike.
        interactor.retrieveFavoriteFeeds(scope, new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                hideProgress();
                if (mView != null) {
                    mView.setListItems(feeds);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveFavoriteFeeds: errorCode={}, message={}", errorCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            // Nulled after cleanup so the null check at the top of onViewCreate builds a fresh
            // interactor rather than reusing a released one.
            interactor.cleanup();
            interactor = null;
        }
        super.cleanup();
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed) {
        // Only the object id is set: the interactor is tied to the feed's binder through this bare
        // BinderObject carrying the feed's binder id.
        BinderObject binder = new BinderObject();
        binder.setObjectId(feed.getBinderId());
        // One interactor per call, final so that either callback can release it once setFavorite
        // answers.
        final BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        feeds.setFavorite(feed, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                feeds.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "unfavoriteFeed: errorCode={}, message={}", errorCode, message);
                feeds.cleanup();
            }
        });
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
        Navigator.navigateToFlow(ApplicationDelegate.getContext(), feed, true);
    }

    @Override
    public String getBinderTitle(DecoratedFeed feed) {
        // The row subtitle: the display title worked out from the wrapped BinderFeed.
        return BinderUtil.getDisplayTitle(feed.getOriginalFeed());
    }
}
