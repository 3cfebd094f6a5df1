package com.belrazo.binder.ui.base;

import androidx.annotation.CallSuper;

/**
 * Base class for MVP Fragment.
 *
 * @param <P> This presenter type must extends {@link com.belrazo.binder.ui.base.MvpPresenter}.
 */
public class MvpFragment<P extends MvpPresenter> extends MXFragment {

    protected P mPresenter;

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers subclasses that never created a presenter. Nulling it makes the
        // cleanup run only once.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onDestroyView comes before onDestroy, so the presenter is told about the view here while
        // it is still held.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }
}
