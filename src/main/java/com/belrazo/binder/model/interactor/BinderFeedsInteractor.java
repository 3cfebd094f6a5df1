package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.Collection;
import java.util.List;

/**
 * The timeline of one binder: paging through its feeds, following new ones, and posting to it
 * (messages, voice messages, to-dos) or changing what was posted. init binds it to the binder and
 * the callback that hears pushed feed changes.
 */
public interface BinderFeedsInteractor extends Interactor {
    void init(BinderObject binder, OnBinderFeedCallback callback);

    /** Whatever the host adds to each message it posts, or null. */
    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /**
     * Feeds around sequence: backwardCount older ones and forwardCount newer ones. A null or 0
     * sequence with a null forward count gives the newest backwardCount feeds. Oldest first.
     */
    void retrieveFeeds(Long sequence, Integer backwardCount, Integer forwardCount,
            Interactor.Callback<Collection<BinderFeed>> callback);

    /** Follows the timeline; changes go to the OnBinderFeedCallback, the first list to callback. */
    void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback);

    /** The "invited" feeds whose people have not joined yet. */
    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    /** A message; richText is its formatted form (or the unfiltered text), or null. */
    void sendTextMessage(String text, String richText, List<String> mentionedUserIds,
            Interactor.Callback<Void> callback);

    /** A message posted on parent (a page or a to-do) instead of the binder. */
    void sendTextMessage(String text, String richText, List<String> mentionedUserIds, EntityBase parent,
            String customData, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderFeed feed, String text, String richText, List<String> mentionedUserIds,
            String customData, Interactor.Callback<Void> callback);

    /** Posts a message to this binder that came from another one. */
    void forwardTextMessage(String text, String richText, List<String> mentionedUserIds,
            Interactor.Callback<Void> callback);

    /** A local feed that stands for a voice message until sendVoiceMessage posts it. */
    BinderFeed createVoiceMessageFeed(String voiceMessageType);

    void sendVoiceMessage(BinderFeed feed, String path, long duration, String format,
            Interactor.Callback<Void> callback);

    void sendVoiceMessage(BinderFeed feed, String path, long duration, String format, EntityBase parent,
            String customData, Interactor.Callback<Void> callback);

    /** Stops an upload that has not finished and removes its feed. */
    void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    /** Copies the files a feed posted into another binder (and folder). */
    void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder,
            Interactor.Callback<Void> callback);

    /** A to-do; noteFilePath is a file whose text becomes the note, or null. */
    void createTodo(String name, String noteFilePath, List<String> mentionedUserIds,
            Interactor.Callback<BinderTodo> callback);

    /** A token the web app of a bot message is opened with. */
    void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    /** deleteContent also deletes what the feed posted (its message, to-do, files). */
    void deleteFeed(BinderFeed feed, boolean deleteContent, Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback);

    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> feeds);

        void onBinderFeedsUpdated(List<BinderFeed> feeds);

        void onBinderFeedsDeleted(List<BinderFeed> feeds);

        /** More feeds arrived at once than the list should take one by one; reload instead. */
        void onBinderTooManyFeeds();
    }
}
