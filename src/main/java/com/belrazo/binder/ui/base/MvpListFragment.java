package com.belrazo.binder.ui.base;

import androidx.annotation.CallSuper;

/**
 * Base class for MVP Fragment.
 *
 * @param <P> This presenter type must extends {@link MvpPresenter}.
 */
public class MvpListFragment<P extends MvpPresenter> extends MXListFragment {

    protected P mPresenter;

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers subclasses without a presenter. Nulling it keeps cleanup() to a
        // single call.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This runs before onDestroy, so the presenter still exists when it is told the view is
        // gone.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }
}
