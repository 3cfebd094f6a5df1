/*
 * Sets a signature document's signers and sends a signer's submit or decline. Each is a single SDK
 * request whose answer reaches the callback with a null result. No state is held between calls, so
 * cleanup has nothing to release.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * SIGNATURE_FILE_SET_SIGNEES on the document's binder, the document as item; SIGNEE_SUBMIT or
 * SIGNEE_DECLINE, the signee as item.
 */
public class SignatureFileInteractorImpl implements SignatureFileInteractor {

    @Override
    public void cleanup() {
    }

    @Override
    public void setSignees(SignatureFile file, List<UserObject> signers, boolean signByOrder,
            Interactor.Callback<Void> callback) {
        // Signers who have a user id and are not anonymous go by id; all others go by email. For
        // example, a member and an anonymous guest give user_ids [member id] and emails [guest
        // email]. Both lists are sent even when empty.
        List<String> userIds = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        for (UserObject signer : signers) {
            if (signer.getUserId() != null && !signer.isAnonymousUser()) {
                userIds.add(signer.getUserId());
            } else {
                emails.add(signer.getEmail());
            }
        }
        JsonRequest req = SdkCalls.request("SIGNATURE_FILE_SET_SIGNEES", file.getObjectId(), file.getId());
        req.addDataItem("user_ids", userIds);
        req.addDataItem("emails", emails);
        req.addDataItem("sign_by_order", signByOrder);
        SdkCalls.send(req, callback);
    }

    @Override
    public void submit(BinderSignee signee, boolean decline, Interactor.Callback<Void> callback) {
        // decline picks SIGNEE_DECLINE, otherwise SIGNEE_SUBMIT; the request is addressed by the
        // signee's binder id and its own id.
        SdkCalls.send(SdkCalls.request(decline ? "SIGNEE_DECLINE" : "SIGNEE_SUBMIT", signee.getObjectId(), signee.getId()), callback);
    }
}
