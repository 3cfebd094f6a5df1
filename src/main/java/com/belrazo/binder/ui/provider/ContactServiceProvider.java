package com.belrazo.binder.ui.provider;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * A source of contacts shown as a row of the contact lists, with the life of the fragment that
 * shows it: initialize with the list's presenter, onCreateView to make the row, onViewCreated to
 * fill it, onViewDestroyed when it goes.
 */
public interface ContactServiceProvider {
    void initialize(MvpPresenter presenter);

    View onCreateView(Fragment fragment, LayoutInflater layoutInflater);

    void onViewCreated();

    void onViewDestroyed();
}
