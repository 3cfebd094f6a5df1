package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Offers the binder's members as signers and sends the document to the ones picked.
 */
public interface SelectSignerPresenter extends MvpPresenter<SelectSignerView, BinderObject> {
    void setSignatureFile(SignatureFile signatureFile);

    void setSignByOrder(boolean signByOrder);

    /** Makes the picked people, in this order, the signers of the document. */
    void createSignees(List<UserObject> signers);
}
