/*
 * Loads, saves and deletes the signed-in user's signature or initials picture for the signature
 * editor. initialize picks the source by its flag: initials come from AnnotationDataMgr, and the
 * signature comes from MyProfileInteractor, downloaded when the profile holds no local path.
 * Saving a signature uploads it and records the path in AnnotationDataMgr only after the upload
 * succeeds; initials are only stored there. Every result reaches the view through showSignature.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

/**
 * The signature is the user's profile signature (uploaded, and fetched when not on the device);
 * the initials picture is kept on the device for this session, in AnnotationDataMgr.
 */
public class SignatureEditPresenterImpl extends MvpPresenterBase<SignatureEditView, Boolean> implements SignatureEditPresenter {
    private static final String TAG = "SignatureEditPresenterImpl";
    private final MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();

    /** Shows the signature or initials kept now; the view must be created first. */
    @Override
    public void initialize(Boolean isInitial) {
        // Boolean.TRUE.equals treats a null flag as false, so null opens the signature, not the
        // initials.
        if (Boolean.TRUE.equals(isInitial)) {
            showSignature(AnnotationDataMgr.getInstance().getMyInitialPath());
            return;
        }
        String path = profileInteractor.getSignature();
        if (!TextUtils.isEmpty(path)) {
            showSignature(path);
            return;
        }
        // The download is asynchronous; a failure shows null, which the view draws as an empty
        // pad.
        profileInteractor.downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String itemId, String destPath) {
                showSignature(destPath);
            }

            @Override
            public void onError(String itemId, int errorCode, String errorMessage) {
                Log.w(TAG, "no signature to show: errorCode={}, message={}", errorCode, errorMessage);
                showSignature(null);
            }
        });
    }

    /**
     * mView is checked because the download answer can arrive after the view is detached.
     */
    private void showSignature(String path) {
        if (mView != null) {
            mView.showSignature(path);
        }
    }

    @Override
    public void saveSignature(final String path) {
        profileInteractor.updateUserSignature(path, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // The annotation copy is set only once the server accepts the upload, so a failed
                // save leaves the previous path in place.
                AnnotationDataMgr.getInstance().setMySignaturePath(path);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "saveSignature: errorCode={}, message={}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void saveInitials(String path) {
        AnnotationDataMgr.getInstance().setMyInitialPath(path);
    }

    @Override
    public void deleteSignature(Interactor.Callback<Void> callback) {
        profileInteractor.clearUserSignature(callback);
    }

    @Override
    public void deleteInitials(Interactor.Callback<Void> callback) {
        AnnotationDataMgr.getInstance().setMyInitialPath(null);
        // Completes at once on the calling thread, since nothing goes to the server; a null
        // callback is allowed.
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
