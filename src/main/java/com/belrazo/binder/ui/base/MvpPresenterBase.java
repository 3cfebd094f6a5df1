package com.belrazo.binder.ui.base;

import androidx.annotation.CallSuper;

/**
 * Keeps the view between onViewCreate and onViewDestroy in mView, and passes progress and error
 * calls on to it; while there is no view they are dropped.
 */
public abstract class MvpPresenterBase<V extends MvpView, D> implements MvpPresenter<V, D> {
    protected V mView;

    @Override
    public void initialize(D data) {
    }

    @CallSuper
    @Override
    public void onViewCreate(V view) {
        mView = view;
    }

    @CallSuper
    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @CallSuper
    @Override
    public void cleanup() {
        mView = null;
    }

    protected void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    protected void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    protected void showError(String error) {
        if (mView != null) {
            mView.showError(error);
        }
    }
}
