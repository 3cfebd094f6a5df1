/*
 * Declares what a chat presenter offers the chat screen, typed through MvpPresenter to a ChatView
 * and a UserBinder. The screen and its dialogs call in, as BinderDescriptionEditorFragment does
 * with updateDescription. Answers come back through ChatView, which declares matching Success and
 * Failed callbacks for the public-view and download URL requests. The boolean permission and has-
 * queries return their answer directly. isPublicConversation is declared here as well as on
 * BinderChatProvider, and ChatAdapter reads it in its constructor to set its publicConversation
 * flag.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * What the chat screen asks of its presenter: loading and paging the feeds, posting and editing
 * messages, to-dos and voice messages, the item menu's actions, sharing and downloading, and the
 * permissions that decide which of those the screen offers.
 */
public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {
    // ---- loading ----

    void reloadFeeds();

    void loadCreateBinderFeed();

    void loadMoreFeeds(boolean isBackward);

    /**
     * Fuller form of loadMoreFeeds; the count is a boxed Integer, so null is a legal argument, and
     * isNewestLoad is a flag the two-argument form does not take.
     */
    void loadMoreFeeds(boolean isBackward, Integer numberOfItemsToLoad, boolean isNewestLoad);

    boolean isLoadNewest();

    boolean isBinderUpToDate();

    /** The feed (or to-do, by entityId "todo") to open the chat at, by its sequence. */
    void setEntityBase(String entityId, Long sequence);

    void preScrollToNewMessage();

    void clearUnreadMessages();

    void sendTypeIndication();

    void reloadMentionList();

    // ---- permissions ----

    void fetchBinderMemberPrivileges();

    BinderMemberPrivileges getBinderMemberPrivileges();

    boolean canWrite();

    /**
     * canWrite takes no feed, while canAnnotate is asked per feed, so annotation rights can differ
     * from one message to another.
     */
    boolean canAnnotate(BinderFeed feed);

    boolean isOwner();

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    boolean hasShareOption();

    boolean hasCopyMoveToAnotherBinder();

    boolean hasAddFile();

    boolean hasTodo();

    // ---- host hooks ----

    boolean handleAddButtonClick();

    boolean handleShareResource(String contentId, String contentType, String resourceId);

    boolean handleShareResourceFailed(int errorCode, String errorMessage);

    boolean handleUserProfile(BinderMember member);

    // ---- posting ----

    void createCommentOffline(String text, String id, long duration, String format, List<String> mentionedUserIds);

    /**
     * Edits an existing feed, whereas createCommentOffline is given a new comment's own id,
     * duration and format.
     */
    void updateCommentOffline(BinderFeed feed, String text, List<String> mentionedUserIds);

    void createVoiceMessageFeed(String voiceMessageType);

    void sendVoiceMessage(BinderFeed feed, String file, long duration, String format);

    void setVoiceButtonHold(boolean holding);

    void createTodo(String message, String mdFilePath, List<String> mentionedUserIds);

    void createBinderTodoWithMessage(String message, List<String> mentionedUserIds);

    void addToDoWithFeedResource(BinderFeed feed, String name, List<String> mentionedUserIds);

    void createUrlFile(String url, BinderFolder folder, String fileName);

    /**
     * BinderDescriptionEditorFragment calls this with text already trimmed, which can be empty
     * when the user cleared the field.
     */
    void updateDescription(String description);

    void updatePageComment(BinderFeed feed, String comment, List<String> mentionedUserIds);

    void updateFlowComment(BinderFeed feed, String comment, List<String> mentionedUserIds);

    void updateTodoComment(BinderFeed feed, String comment, List<String> mentionedUserIds);

    // ---- item actions ----

    void deleteFeed(BinderFeed feed, boolean deleteContent);

    void deletePageFeed(BinderFeed feed);

    void deletePageComment(BinderFeed feed);

    void deleteFlowComment(BinderFeed feed);

    void deleteTodoComment(BinderFeed feed);

    void deleteTodoAttachment(BinderFeed feed);

    void deleteFlowAttachment(BinderFeed feed);

    void deletePureTodo(BinderFeed feed);

    void deleteSignatureFile(BinderFeed feed);

    void cancelUploading(BinderFeed feed);

    void setFavorite(BinderFeed feed, boolean favorite);

    void setFlowBookmark(BinderFlow flow, boolean bookmarked);

    void setCopiedFeed(BinderFeed feed);

    void setCopiedFiles(List<BinderFile> files);

    void setForwardTodo(BinderTodo todo);

    void createWebAppToken(BinderFeed feed);

    /**
     * Takes the same fields as the BotPostBackTask constructor, minus the MvpView whose progress
     * that task hides.
     */
    void botPostBack(BinderFeed feed, String method, String actionId, String actionValue, String callbackUrl);

    String getBinderDescription(BinderFeed feed);

    // ---- sharing and downloading ----

    void requestBinderEmailAddress();

    void setSendNotificationOff(boolean enable);

    void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource);

    void fetchMeetRecordUrlForShare(BinderFeed feed, UserBinder binder, long meetSequence);

    void requestFilePublicViewUrlForShare(BinderFile file, List<BinderPage> selectedPages);

    void requestDownloadUrl(String publicUrlPath, List<BinderPage> selectedPages, boolean isPlainUrl);

    /**
     * Overload for a single resource instead of a page selection, and without the isPlainUrl flag.
     */
    void requestDownloadUrl(String publicUrlPath, BinderResource resource);

    void uploadOpenInFiles(UserBinder binder);

    /** Uploads files the user picked into the conversation. */
    void uploadFiles(List<String> filePaths);

    // ---- meets and calls ----

    void initateVoiceCall(BinderMember member);

    void startScheduledMeet(UserBinder binder);

    void joinMeet(UserBinder meet);

    // also answered by ChatPresenterImpl as BinderChatProvider

    boolean isPublicConversation();
}
