/*
 * Holds one UserBindersInteractor from initialize until cleanup and routes its asynchronous
 * results to the chooser view. Loading and creating both show progress first and hide it on either
 * outcome. Both do nothing when called before initialize or after cleanup. A picked binder is not
 * handled here; it is posted on the event bus for whoever opened the chooser.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder chooser's presenter over the user's binder list.
 */
public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void> implements SelectBinderPresenter {
    private static final String TAG = "SelectBinderPresenterImpl";
    private UserBindersInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = new UserBindersInteractorImpl();
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Cleared so that later loadBinders or createBinder calls return early instead of
            // using a released interactor.
            interactor = null;
        }
        super.cleanup();
    }

    @Override
    public void loadBinders() {
        if (interactor == null) {
            return;
        }
        showProgress();
        interactor.retrieveBinders(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                hideProgress();
                // The view may have been detached while the request was running; in that case the
                // result is dropped.
                if (mView != null) {
                    // Copied because the view may remove entries, which leaves the interactor's
                    // list untouched.
                    mView.updateBinders(new ArrayList<>(binders));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A load failure is only logged, and the view keeps whatever list it already
                // showed.
                Log.e(TAG, "loadBinders: errorCode={}, message={}", errorCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public void createBinder(String name) {
        if (interactor == null) {
            return;
        }
        showProgress();
        interactor.createBinder(name, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                hideProgress();
                if (mView != null) {
                    mView.onNewBinderCreateSuccess(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                if (mView != null) {
                    mView.onNewBinderCreateFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void onBoardSelected(UserBinder binder, Bundle args) {
        // Without arguments the event id is 0, and the tag and arguments are null.
        ActionEvent event = new ActionEvent(binder, args != null ? args.getInt("action_id") : 0);
        event.setTag(args);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
    }
}
