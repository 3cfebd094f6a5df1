/*
 * Shows the signature status of one signature file and warns the view when that file is deleted
 * from the binder. `initialize` takes the file from the value object, and `setBinderObject`
 * supplies the binder. Both must run before `onViewCreate`, which creates the interactor for that
 * binder and subscribes to signature-file changes. Only the deletion callback reacts; the create
 * and update callbacks do nothing.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.BinderFileVO;

import java.util.List;

public class SignStatusPresenterImpl extends MvpPresenterBase<SignStatusView, BinderFileVO> implements SignStatusPresenter, BinderFileFolderInteractor.OnSignatureFileCallback {

    private SignatureFile signatureFile;
    private BinderObject binderObject;
    private BinderFileFolderInteractor interactor;

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
        }

        super.cleanup();
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        // Matching uses `List.contains`, so it depends on `SignatureFile.equals` against the file
        // taken in `initialize`.
        if (signatureFiles.contains(signatureFile)) {
            if (mView != null) {
                mView.showFileWasDeletedError();
            }
        }
    }

    @Override
    public void setBinderObject(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void initialize(BinderFileVO vo) {
        this.signatureFile = vo.toSignatureFile();
    }

    @Override
    public void onViewCreate(SignStatusView view) {
        super.onViewCreate(view);
        // A fresh interactor is built on each view creation, and `cleanup` releases it along with
        // the base presenter.
        interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, this);
        interactor.subscribeSignatureFiles(null);
    }
}
