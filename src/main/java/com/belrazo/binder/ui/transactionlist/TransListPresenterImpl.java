/*
 * Connects a BinderInteractor to the transaction list view. initialize creates the interactor and
 * registers this object for binder and transaction events. onViewCreate stores the view and starts
 * the binder load, and a successful load subscribes to the binder's transactions and sends a
 * filtered list to the view. A status threshold of 30 splits items: those at or below it are
 * listed, and updated ones above it are sent to the view as deletions. Pushes are skipped while no
 * view is attached.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.List;

public class TransListPresenterImpl implements TransListContract.Presenter,
        BinderInteractor.OnBinderCallback, BinderInteractor.OnTransactionCallback {
    /**
     * Null before onViewCreate and after onViewDestroy; every push checks it.
     */
    private TransListContract.View view;

    private BinderInteractor interactor;
    private String binderId;

    @Override
    public void initialize(String binderId) {
        this.binderId = binderId;

        // Each initialize replaces the interactor with a new one, bound to this presenter for both
        // callback kinds.
        interactor = new BinderInteractorImpl();
        interactor.init(this);
        interactor.setOnTransactionCallback(this);
    }

    @Override
    public void onViewCreate(TransListContract.View v) {
        view = v;

        // The outcome arrives later through onBinderLoadSuccess or the failure callbacks.
        interactor.load(binderId, null);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        // After cleanup, fetchFlow does nothing and never calls its callback.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void fetchFlow(BinderTransaction transaction, Interactor.Callback<BinderFlow> callback) {
        if (interactor != null) {
            interactor.fetchFlow(transaction, callback);
        }
    }

    /** OnBinderCallback */
    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {}

    @Override
    public void onBinderLoadSuccess(boolean isChanged) {
        interactor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction>items) {
                List<BinderTransaction> list = new ArrayList<>();
                // A null items list yields an empty list, which makes the view clear its rows.
                // Example: assigned items with statuses 10, 30 and 40 keep only 10 and 30.
                if (items != null ) {
                    // list only my transactions with a status of at most 30
                    for (BinderTransaction item: items) {
                        if (item != null && item.isAssignedToMe() && item.getStatus() <= 30) {
                            list.add(item);
                        }
                    }
                }
                if (view != null) {
                    view.setListItems(list);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    /** OnTransactionCallback */
    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {
        // Only status is checked here; the view applies the assigned-to-me filter.
        List<BinderTransaction> list = new ArrayList<>();
        for (BinderTransaction item: transactions) {
            if (item.getStatus() <= 30) {
                list.add(item);
            }
        }
        if (view != null) {
            view.notifyTransactionsCreated(list);
        }
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
        // The view first redraws for the whole update. Items whose status rose above 30, for
        // example 31, are then routed as deletions so they leave the list.
        if (view != null) {
            view.notifyTransactionsUpdated(transactions);
        }
        List<BinderTransaction> list = new ArrayList<>();
        for(BinderTransaction item: transactions) {
            if(item.getStatus() > 30) {
                list.add(item);
            }
        }
        if (!list.isEmpty()) {
            onBinderTransactionsDeleted(list);
        }
  }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> transactions) {
        if (view != null) {
            // Passed on unfiltered; the view removes only items assigned to me.
            view.notifyTransactionsDeleted(transactions);
        }
    }
}
