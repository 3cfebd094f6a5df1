package com.belrazo.binder.ui.base;

import androidx.annotation.CallSuper;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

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

    /**
     * A callback for a request whose result the view need not see: when the request ends, the
     * progress is hidden; a failure is logged under the tag.
     */
    protected <T> Interactor.Callback<T> getCallbackWithHideProgressOnly(Class<T> resultType, String tag) {
        return getCallbackWithHideProgressOnly(resultType, tag, true);
    }

    /** The same, with hideProgress false for a request that showed no progress. */
    protected <T> Interactor.Callback<T> getCallbackWithHideProgressOnly(Class<T> resultType, final String tag,
            final boolean hideProgress) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
                if (hideProgress) {
                    hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(tag, "onError(), errorCode={}, message={}", errorCode, message);
                if (hideProgress) {
                    hideProgress();
                }
            }
        };
    }
}
