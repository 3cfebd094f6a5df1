package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen where a signer sets the signature and initials to sign a document with.
 */
public interface SignatureInitialsView extends MvpView {
    void showInitials(String initials);

    /** The signature picture to show; an empty path shows none. */
    void showSignature(String path);

    void clearSignatureResult(boolean success);

    /** Signature and initials are set: signing can start. */
    void gotoSign();

    /** The document was deleted by its sender, named here. */
    void showFileWasDeletedError(String creatorName);

    void showSomeError();
}
