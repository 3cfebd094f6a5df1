package com.belrazo.binder.ui.base;

/**
 * What every MVP view offers its presenter: a busy indicator and an error message.
 */
public interface MvpView {
    void showProgress();

    void hideProgress();

    void showError(String error);
}
