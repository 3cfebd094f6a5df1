package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen as its presenter drives it: the feed list and its paging, the members who read
 * or type, the banners of pending invites, documents and transactions, and the answers to the
 * share, download and copy requests.
 */
public interface ChatView extends MvpView {
    /** The first page of feeds, oldest first. */
    void setListItems(List<BinderFeed> feeds);

    /** A further page of feeds: older ones when backward, newer ones otherwise. */
    void onLoadMoreData(List<BinderFeed> feeds, boolean backward, boolean hasMore);

    void notifyItemsAdded(List<BinderFeed> feeds, boolean isFirstLoad);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void notifyListDataChanged();

    void updateListUI();

    void addLoadingFootView();

    void removeLoadingFootView();

    /** Whether the list shows its last row. */
    boolean isLastPosition();

    void scrollToBottom();

    void scrollToFeed(EntityBase feed, boolean loadIfNotExist);

    /** The feed the screen was opened for, to scroll to once it is loaded. */
    void setTargetFeed(BinderFeed feed);

    void showNewMessageBadge(boolean show, int count);

    void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);

    void updateTypingIndicator(BinderMember member, long timestamp);

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void refreshSendChatUI(boolean canSend);

    void showBinderMemberPrivileges();

    void showBinderEmail(String email);

    void showPendingInvites(int count);

    void showPendingDocuments(int count);

    void showPendingTransactions(int count);

    /** The add-page button was pressed from outside the input bar. */
    void addPageButtonClicked();

    void startRecording(BinderFeed feed);

    void navigateToMeet(String meetUrl);

    void navigateToBotAutoLink(String url);

    void onCopyFeedResourceSuccess(UserBinder target, boolean fromFolder);

    void onCopyFeedResourceFailed();

    void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> pages, String viewUrl,
            String pictureUrl, String downloadUrl);

    void onPageRequestPublicViewUrlFailed(int errorCode, String message);

    void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String viewUrl, String pictureUrl,
            String downloadUrl);

    void onResourceRequestPublicViewUrlFailed(int errorCode, String message);

    void onRequestDownloadUrlSuccess(String url, String name);

    void onRequestDownloadUrlFailed(int errorCode, String message);
}
