package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;

/**
 * The conversation screen (its header, tabs and uploads) as its presenter drives it.
 */
public interface BinderView extends MvpView {
    void initView();

    void updateViews();

    void onBinderLoaded();

    void onBinderDeleted();

    /** The user is no longer in the binder. */
    void onBinderClosed();

    void setTitle(String title);

    void setBinderCover(String coverUrl);

    void updateMembersCount(int memberCount);

    void updateCallButton(boolean isOpen);

    void showBinderSetting(boolean isOpen);

    void notifyOwnerCapUpdated(boolean enabled);

    void setViewPagerScrollEnable(boolean enabled);

    void switchToChatTab();

    void switchToTodo(BinderTodo todo);

    void showTodoDetail(AbsTodo todo);

    void showDetailFlow(BinderFlow flow);

    void openFlowDetail(BinderFlow flow);

    void showBinderPage(BinderPage page);

    void scrollToFeed(BinderFeed feed);

    /** Looks up the feed ("feed", "todo", "flow", "page") with that sequence and opens it. */
    void fetchFeedBySequece(String type, long id);

    void showPendingInviteTip();

    void onInviteSentSuccess();

    void onInviteSentFailed(int errorCode, String errorMessage);

    void onBinderFileCreatedSuccess(BinderFile file);

    void onBinderFileCreatedFailed(int errorCode, String errorMessage);

    void showUploadFileErrorDialog(int errorCode, String message);

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    /** A file of that name exists; asks whether to replace it (the answer names actionId). */
    void showReplaceFileView(String fileName, String actionId);

    void navigateToMeet(String binderName);

    void navigateToMeet(ArrayList<EntityVO> entityVOs);

    void navigateToAudioCall(BinderMember peer);

    void showStartMeetProgress();

    void showAudioCallProgress();

    void showCallFailedAlert();
}
