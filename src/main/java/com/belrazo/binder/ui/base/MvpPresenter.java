package com.belrazo.binder.ui.base;

/**
 * A presenter's life: initialize with the data it presents, onViewCreate when its view is ready,
 * onViewDestroy when the view goes away (the presenter may outlive it), and cleanup at the end.
 *
 * @param <V> the view it drives
 * @param <D> the data it is initialized with
 */
public interface MvpPresenter<V extends MvpView, D> {
    void initialize(D data);

    void onViewCreate(V view);

    void onViewDestroy();

    void cleanup();
}
