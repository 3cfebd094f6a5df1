package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * Feeds gathered across binders: the bookmarked ones and those that @-mention the signed-in user.
 */
public interface UserFeedsInteractor extends Interactor {
    /**
     * The bookmarked feeds of one binder (scope a BinderObject) or of all the user's binders
     * (scope the user, or null).
     */
    void retrieveFavoriteFeeds(EntityBase scope, Interactor.Callback<List<BinderFeed>> callback);

    /** The feeds of the user's binders whose message @-mentions the user. */
    void retrieveMentionFeeds(Interactor.Callback<List<BinderFeed>> callback);
}
