/*
 * Collects feeds from several binders by sending one "feeds" list request per binder and joining
 * the answers in one shared list. The two public methods differ only in the FeedFilter they pass
 * and in where the binder ids come from: the caller's scope, or a first "binders" request. Both
 * end in collect, which answers the callback once, after the last binder's reply.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the binders in scope (RETRIEVE_LIST "binders" of the user, or the one binder given), then
 * each binder's "feeds", and keeps the feeds the filter accepts. A binder whose feeds cannot be
 * listed is skipped; the callback gets the rest once every binder has answered.
 */
public class UserFeedsInteractorImpl implements UserFeedsInteractor {
    private interface FeedFilter {
        boolean keep(BinderFeed feed);
    }

    @Override
    public void retrieveFavoriteFeeds(EntityBase scope, Interactor.Callback<List<BinderFeed>> callback) {
        FeedFilter favorite = new FeedFilter() {
            @Override
            public boolean keep(BinderFeed feed) {
                return feed.isFavorite();
            }
        };
        // Any other scope, whether the user object or null, falls through to every binder of the
        // signed-in user.
        if (scope instanceof BinderObject) {
            List<String> one = new ArrayList<>();
            one.add(scope.getObjectId());
            collect(one, favorite, callback);
        } else {
            forMyBinders(favorite, callback);
        }
    }

    @Override
    public void retrieveMentionFeeds(Interactor.Callback<List<BinderFeed>> callback) {
        // The user id is read once, when the call is made, and every feed is compared against that
        // value.
        final String me = SdkCalls.sdk().getUserId();
        forMyBinders(new FeedFilter() {
            @Override
            public boolean keep(BinderFeed feed) {
                BinderComment comment = feed.getBinderComment();
                // A feed that carries no comment is dropped, so getMentionedUserIds is never
                // called on null.
                return comment != null && comment.getMentionedUserIds().contains(me);
            }
        }, callback);
    }

    private void forMyBinders(final FeedFilter filter, final Interactor.Callback<List<BinderFeed>> callback) {
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", SdkCalls.sdk().getUserId(), null);
        req.addDataItem("property", "binders");
        SdkCalls.send(req, new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                List<String> ids = new ArrayList<>();
                for (UserBinder binder : binders) {
                    ids.add(binder.getBinderId());
                }
                // An empty binder list still reaches collect, which answers at once with no feeds.
                collect(ids, filter, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Only a failure to list the binders reaches the caller as an error; collect
                // swallows failures for single binders.
                callback.onError(errorCode, message);
            }
        }, SdkCalls.listOf("binders", SdkCalls.of(UserBinder::new)));
    }

    private void collect(final List<String> binderIds, final FeedFilter filter,
            final Interactor.Callback<List<BinderFeed>> callback) {
        final List<BinderFeed> kept = new ArrayList<>();
        // With no requests, nothing would ever count pending down, so the empty list is answered
        // here.
        if (binderIds.isEmpty()) {
            callback.onCompleted(kept);
            return;
        }
        // A one-element array lets the anonymous callbacks share one counter. It starts at the
        // number of requests: 3 binders give 3, and the third reply, success or error, brings it
        // to 0.
        final int[] pending = {binderIds.size()};
        for (String binderId : binderIds) {
            JsonRequest req = SdkCalls.request("RETRIEVE_LIST", binderId, null);
            req.addDataItem("property", "feeds");
            SdkCalls.send(req, new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    for (BinderFeed feed : feeds) {
                        if (filter.keep(feed)) {
                            kept.add(feed);
                        }
                    }
                    done();
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed binder still counts down, or the callback would never fire; its
                    // feeds are simply missing from the result.
                    done();
                }

                private void done() {
                    if (--pending[0] == 0) {
                        callback.onCompleted(kept);
                    }
                }
            }, SdkCalls.listOf("feeds", SdkCalls.of(BinderFeed::new)));
        }
    }

    @Override
    public void cleanup() {
    }
}
