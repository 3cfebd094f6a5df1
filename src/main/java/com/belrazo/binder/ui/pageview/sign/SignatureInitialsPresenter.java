package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Sets the signature and initials the current signer of a document signs with: the user's own
 * (kept in the profile), or, for an anonymous signer, those made for this document.
 */
public interface SignatureInitialsPresenter extends MvpPresenter<SignatureInitialsView, SignatureFile> {
    String getInitials();

    /** Shows the user's signature, fetched first when it is not on the device. */
    void getSignaturePath();

    void clearSignature();

    /** Keeps the picture as the user's signature. */
    void createSignature(String signaturePath);

    /** Sets the initials (and the profile's, unless anonymous), then the signature, on the signee. */
    void createInitials(String initials, boolean anonymous);

    void updateSigneeSignature(String signaturePath);

    /** Follows the binder's documents, to hear when this one is deleted. */
    void setsSignatureFileCallback(BinderObject binderObject);
}
