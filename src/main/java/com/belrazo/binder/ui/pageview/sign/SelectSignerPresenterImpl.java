/*
 * Presenter for picking the signers of a document. initialize stores the binder, and onViewCreate
 * turns its non-team members into the list the view offers, so initialize must run first.
 * setSignatureFile and setSignByOrder hold the document and the ordering flag until createSignees
 * sends the signers through SignatureFileInteractor, with progress shown while the request runs.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.SignatureFileInteractor;
import com.belrazo.binder.model.interactor.SignatureFileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The people offered are the binder's members (teams left out); the signers go to the document
 * through SignatureFileInteractor.
 */
public class SelectSignerPresenterImpl extends MvpPresenterBase<SelectSignerView, BinderObject> implements SelectSignerPresenter {
    private static final String TAG = "SelectSignerPresenterImpl";
    private BinderObject binder;
    private SignatureFile signatureFile;
    private boolean signByOrder;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void onViewCreate(SelectSignerView view) {
        super.onViewCreate(view);
        List<UserObject> users = new ArrayList<>();
        // BinderMember is a UserObject, so members go into the list as they are; teams are
        // dropped.
        for (BinderMember member : binder.getMembers(false)) {
            if (!member.isTeam()) {
                users.add(member);
            }
        }
        view.setUsers(users);
    }

    @Override
    public void setSignatureFile(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
    }

    @Override
    public void setSignByOrder(boolean signByOrder) {
        this.signByOrder = signByOrder;
        // The flag is echoed to the view at once when one is attached.
        if (mView != null) {
            mView.setOrderResult(signByOrder);
        }
    }

    @Override
    public void createSignees(List<UserObject> signers) {
        // Without a document nothing is sent, and the view gets the error straight away.
        if (signatureFile == null) {
            Log.w(TAG, "createSignees: no document to sign");
            if (mView != null) {
                mView.createSignerError();
            }
            return;
        }
        showProgress();
        SignatureFileInteractor interactor = new SignatureFileInteractorImpl();
        // signByOrder is read now, so a later setSignByOrder does not change a request already
        // sent.
        interactor.setSignees(signatureFile, signers, signByOrder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Progress is hidden before the view hears the result; mView is checked because
                // the answer can come after the view is gone.
                hideProgress();
                if (mView != null) {
                    mView.createSignerSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createSignees: errorCode={}, message={}", errorCode, message);
                hideProgress();
                if (mView != null) {
                    mView.createSignerError();
                }
            }
        });
    }
}
