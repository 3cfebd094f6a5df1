/*
 * Drives the desktop agents screen. initialize creates the agent interactor for the current user,
 * with this presenter as its change callback. onViewCreate then subscribes to the agents and shows
 * a progress indicator until the first answer arrives. The full list goes to setListItems, while
 * later creations, updates and deletions reach the view through the callback methods. initialize
 * must run before onViewCreate, which uses the interactor, and cleanup releases the interactor and
 * clears the reference.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Subscribes to the signed-in user's desktop agents when the view is ready and passes the list
 * and each later change on to it. The download link is the server's desktop download page.
 */
public class XeAgentPresenterImpl extends MvpPresenterBase<XeAgentView, Void> implements XeAgentPresenter,
        XeAgentInteractor.OnXeAgentCallback {
    private static final String TAG = "XeAgentPresenterImpl";
    private XeAgentInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = new XeAgentInteractorImpl();
        interactor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
    }

    @Override
    public void onViewCreate(XeAgentView view) {
        super.onViewCreate(view);
        showProgress();
        interactor.subscribeAgents(new Interactor.Callback<List<XeAgent>>() {
            @Override
            public void onCompleted(List<XeAgent> agents) {
                hideProgress();
                // The answer can arrive when no view is attached, so every call to the view is
                // guarded.
                if (mView != null) {
                    mView.setListItems(agents);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeAgents: errorCode={}, message={}", errorCode, message);
                hideProgress();
                if (mView != null) {
                    // A failed subscription logs the code and message, then still clears the list
                    // by passing null.
                    mView.setListItems(null);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // The null check lets cleanup run twice, or before initialize, without failing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.cleanup();
    }

    @Override
    public void requestDownloadLink() {
        if (mView != null) {
            // The link is the domain URL with /download/desktop appended.
            mView.onShareDownloadLink(ApplicationDelegate.getInstance().getDomainUrl() + "/download/desktop");
        }
    }

    @Override
    public void onXeAgentsCreated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsAdded(agents);
        }
    }

    @Override
    public void onXeAgentsUpdated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsUpdated(agents);
        }
    }

    @Override
    public void onXeAgentsDeleted(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsDeleted(agents);
        }
    }
}
