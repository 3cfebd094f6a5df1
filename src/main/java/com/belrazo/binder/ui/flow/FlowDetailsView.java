package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The thread of one item (a flow): the item at the top (its base object), then the activities
 * (replies and changes), and an input box to reply.
 */
public interface FlowDetailsView extends MvpView {
    /** The flow has loaded; its activities follow. */
    void onFlowDataReady(BinderFlow flow);

    void setListData(List<BinderFeed> feeds);

    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void updateHeaderView();

    void notifyBaseObjectUpdate();

    void notifyBaseObjectDelete();

    void notifyChecklistUpdate();

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void updateOwnerCapTags();

    void updateViewsAfterRoleChange(boolean canWrite);

    void showBinderDeletedAlert();

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    void showUploadFileErrorDialog(int errorCode, String message);

    void onWhiteboardCreatedSuccess(BinderFile file);
}
