/*
 * Presenter behind the text message detail screen. It tracks the shown feed, reacts to feed change
 * callbacks, and carries out the fragment's delete, bot-button and forward requests. currentFeed
 * arrives through setFeed from the fragment's onCreate; until then, and after cleanup clears it,
 * delete and update callbacks are ignored. Deleting, creating the web-app token and forwarding go
 * through interactors whose callbacks log errors or toggle the progress indicator. Forwarding
 * arrives as an event-bus ActionEvent whose id 179 matches the action_id the fragment puts in the
 * forward chooser's arguments.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.BotPostBackTask;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Presenter class for Text Feed Details View.
 */
public class TextMessageFlowDetailsPresenterImpl
        extends AbsFlowDetailsPresenter<TextMessageFlowDetailsView, BinderComment> {
    static final String TAG = TextMessageFlowDetailsPresenterImpl.class.getSimpleName();

    /**
     * Feed whose id is matched against feed change callbacks.
     */
    private BinderFeed currentFeed;

    public void subscribeFeeds() {
        // Subscribes to all feeds with no callback; the warning path covers an interactor that was
        // never set up.
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.subscribeAllFeeds(null);
        } else {
            Log.w(TAG, "subscribeFeeds: no base object!");
        }
    }

    /**
     * Delete current comment
     */
    public void deleteComment() {
        // Without a base object, nothing is deleted.
        if (mBaseObject == null) {
            return;
        }

        if (mBinderFeedsInteractor != null) {
            // The result is only logged. The screen reacts through onBinderFeedsDeleted when a
            // feed with the current id is reported.
            mBinderFeedsInteractor.deleteComment(mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "deleteComment: success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Newly created feeds need no handling on this screen.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        // Matches by id; TextUtils.equals also treats two null ids as equal. The view is notified
        // once per matching entry, so a list holding the same id twice notifies twice.
        if (feeds == null || currentFeed == null) return;

        for (BinderFeed feed : feeds) {
            if (TextUtils.equals(feed.getId(), currentFeed.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
            }
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        // Same id matching as for deletes, but it asks the view to refresh instead.
        if (feeds == null || currentFeed == null) return;
        for (BinderFeed feed : feeds) {
            if (TextUtils.equals(feed.getId(), currentFeed.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
            }
        }

    }

    @Override
    public void onBinderLoadSuccess(boolean subscribed) {
        super.onBinderLoadSuccess(subscribed);
    }

    @Override
    public void onBinderTooManyFeeds() {
        // Only logs this case.
        Log.d(TAG, "onBinderTooManyFeeds()");
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Clearing the feed makes any later feed callbacks return early.
        currentFeed = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 179: {
                // Expects the event source to be the chosen UserBinder and the tag to be the
                // chooser's Bundle holding the text under "data".
                UserBinder userBinder = (UserBinder) event.getSource();
                Bundle data = (Bundle) event.getTag();
                String text = null;
                if (data != null) {
                    text = data.getString("data");
                }
                // Null or empty text stops the forward before any interactor is created.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Log.d(TAG, "chat copy \"{}\" to binder {}:", text, userBinder.getName());
                // A bare BinderObject carrying only the target binder id is enough to set up the
                // feeds interactor.
                BinderObject binder = new BinderObject();
                binder.setObjectId(userBinder.getBinderId());

                BinderInteractor interactor = new BinderInteractorImpl();
                interactor.init(null);
                interactor.load(userBinder.getBinderId(), null);

                // Final so the callbacks can clean up this short-lived interactor once the forward
                // finishes.
                final BinderFeedsInteractor binderFeedsInteractor = new BinderFeedsInteractorImpl();
                binderFeedsInteractor.init(binder, null);
                if (mChatController != null) {
                    // Reuses the chat controller's content listener so forwarded text is handled
                    // like chat content.
                    binderFeedsInteractor.setCustomChatContentListener(mChatController.getCustomChatContentListener());
                }
                // Both the success and error callbacks hide the progress shown here.
                showProgress();
                binderFeedsInteractor.forwardTextMessage(text, null, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        hideProgress();
                        binderFeedsInteractor.cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                        hideProgress();
                        binderFeedsInteractor.cleanup();
                    }
                });
                interactor.cleanup();
            }
            break;
            default:
                break;
        }
    }

    protected void setFeed(BinderFeed feed) {
        this.currentFeed = feed;
    }

    public void createWebAppToken(BinderFeed feed) {
        showProgress();
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    hideProgress();
                    if (mView != null) {
                        // On success the view navigates with the returned token string.
                        mView.navigateToBotAutoLink(result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                }
            });
        }
    }

    public void botPostBack(BinderFeed feed, String value, String text, String webhook, final String baseUrl) {
        showProgress();
        // Progress is shown here but not hidden in this class; the task receives the view.
        new BotPostBackTask(feed, value, text, webhook, baseUrl, mView).execute();
    }
}
