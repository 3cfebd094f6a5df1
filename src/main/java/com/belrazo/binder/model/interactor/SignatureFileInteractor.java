package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * Sends a document for signing; a signer signs or declines it.
 */
public interface SignatureFileInteractor extends Interactor {
    /**
     * Makes these people the document's signers, in this order; with signByOrder each signs only
     * after the one before. Anonymous signers are given by their email.
     */
    void setSignees(SignatureFile file, List<UserObject> signers, boolean signByOrder,
            Interactor.Callback<Void> callback);

    /** The signer's part: signed, or declined. */
    void submit(BinderSignee signee, boolean decline, Interactor.Callback<Void> callback);
}
