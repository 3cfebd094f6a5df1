package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The to-do's description editor as its presenter drives it (TodoDescriptionEditFragment).
 */
public interface TodoDescriptionEditView extends MvpView {
    void closeView();
}
