package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The status of a document sent for signing.
 */
public interface SignStatusView extends MvpView {
    /** The document was deleted while shown. */
    void showFileWasDeletedError();
}
