/*
 * Presenter for the initials screen that writes the user's initials and signature onto the current
 * signee of a signature file, then tells the view to proceed. initialize caches the file, its
 * creator's display name, the current signee and the profile interactor; onViewCreate and
 * onViewDestroy attach and detach the view, and every callback checks mView before using it.
 * createInitials drives a chain: update the profile initials (skipped for anonymous signers), set
 * the signee's initials on the file's first page, obtain a signature path, set it on the signee,
 * then hideProgress and gotoSign; a failing step in that chain hides progress and shows a generic
 * error. setsSignatureFileCallback subscribes to the binder's signature files so deletion of this
 * file is reported.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.List;

public class SignatureInitialsPresentImpl extends MvpPresenterBase<SignatureInitialsView, SignatureFile> implements
        SignatureInitialsPresenter, BinderFileFolderInteractor.OnSignatureFileCallback {
    public final static String TAG = "SignatureInitialsPresentImpl";

    /**
     * Package-private and filled by createProfileInteractor, which a subclass in this package can
     * override.
     */
    MyProfileInteractor profileInteractor;

    private SignatureFile signatureFile;
    private String creatorName;
    private BinderSignee signee;
    private BinderFileFolderInteractorImpl fileFolderInteractor;

    /**
     * data must be non-null; this must run before getInitials, getSignaturePath or createInitials,
     * which all use profileInteractor.
     */
    @Override
    public void initialize(SignatureFile data) {
        signatureFile = data;
        creatorName = UserNameUtil.getDisplayName(signatureFile.getCreator());
        signee = signatureFile.getCurrentSignee();
        profileInteractor = createProfileInteractor();
    }

    MyProfileInteractor createProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    /**
     * Releases the subscription made by setsSignatureFileCallback; nulling the field makes a
     * second call do nothing.
     */
    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(SignatureInitialsView view) {
        mView = view;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    /**
     * Progress is shown before the request, and both outcomes hide it and report success or
     * failure through clearSignatureResult.
     */
    @Override
    public void clearSignature() {
        if (mView != null) {
            mView.showProgress();
        }
        profileInteractor.clearUserSignature(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The shared path is cleared before the view is told, so its button refresh
                // sees no signature.
                AnnotationDataMgr.getInstance().setMySignaturePath(null);
                if (mView != null) {
                    mView.hideProgress();
                    mView.clearSignatureResult(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.clearSignatureResult(false);
                }
            }
        });
    }

    @Override
    public void createInitials(final String initials, final boolean anonymous) {
        if (mView != null) {
            mView.showProgress();
        }

        // Anonymous signers go straight to the signee update; for others a profile update failure
        // stops the chain before the file is changed.
        if (anonymous) {
            saveInitials(initials, anonymous);
        } else {
            profileInteractor.updateUserInitials(initials, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    saveInitials(initials, anonymous);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSomeError();
                    }
                }
            });
        }
    }

    /**
     * A new page interactor is bound to the file's first page on each call. Progress stays visible
     * through this step and the signature step until updateSigneeSignature finishes.
     */
    private void saveInitials(final String initials, final boolean anonymous) {
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        pageProfileInteractor.updateSigneeInitials(signee, initials, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Initials reach the shared manager only after the signee update succeeds.
                AnnotationDataMgr.getInstance().setInitialsText(initials);
                if (!anonymous) {
                    String signPath = profileInteractor.getSignature();
                    // The profile's cached signature is used when present; otherwise it is
                    // downloaded and the downloaded result is used, and a download error ends the
                    // chain.
                    if (TextUtils.isEmpty(signPath)) {
                        profileInteractor.downloadUserSignature(new EntityBase.OnDownloadListener() {

                            @Override
                            public void onComplete(String requestId, String result) {
                                updateSigneeSignature(result);
                            }

                            @Override
                            public void onError(String requestId, int errorCode, String errorMessage) {
                                if (mView != null) {
                                    mView.hideProgress();
                                    mView.showSomeError();
                                }
                            }

                            @Override
                            public void onProgressUpdate(String requestId, long soFar, long total) {
                            }
                        });
                    } else {
                        updateSigneeSignature(signPath);
                    }
                } else {
                    // Anonymous signers use the path the fragment stored in the shared manager
                    // after the signature screen returned.
                    updateSigneeSignature(AnnotationDataMgr.getInstance().getMySignaturePath());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showSomeError();
                }
            }
        });
    }

    /**
     * Neither outcome reaches the view; success only triggers downloadMySignature.
     */
    @Override
    public void createSignature(String signaturePath) {
        profileInteractor.updateUserSignature(signaturePath, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                downloadMySignature();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    public void downloadMySignature() {
        // Goes to the singleton directly instead of profileInteractor, and the outcome is only
        // logged.
        MyProfileInteractorImpl.getInstance().downloadUserSignature(
                new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String requestId, String result) {
                        Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
                    }

                    @Override
                    public void onProgressUpdate(String requestId, long soFar, long total) {
                    }

                    @Override
                    public void onError(String requestId, int errorCode, String errorMessage) {
                        Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
                    }
                });
    }

    @Override
    public String getInitials() {
        return profileInteractor.getInitialsText();
    }

    /**
     * Returns nothing; the path is delivered through showSignature, synchronously when cached or
     * after a download otherwise. A download error leaves the view unchanged.
     */
    @Override
    public void getSignaturePath() {
        String signaturePath = profileInteractor.getSignature();
        if (!StringUtils.isEmpty(signaturePath)) {
            if (mView != null) {
                mView.showSignature(signaturePath);
            }
        } else {
            profileInteractor.downloadUserSignature(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String requestId, String result) {
                    if (mView != null) {
                        mView.showSignature(result);
                    }
                }

                @Override
                public void onProgressUpdate(String requestId, long soFar, long total) {

                }

                @Override
                public void onError(String requestId, int errorCode, String errorMessage) {

                }
            });
        }
    }

    @Override
    public void setsSignatureFileCallback(BinderObject binderObject) {
        // Registers this presenter as the callback, so the deletion events below arrive here.
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, this);
        fileFolderInteractor.subscribeSignatureFiles(null);
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> folders) {
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> folders) {
    }

    /**
     * Created and updated events are ignored; only a deletion matching the cached file by equals
     * shows the error. The loop variable shadows the field, hence this.signatureFile.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> folders) {
        if (folders != null) {
            for (SignatureFile signatureFile : folders) {
                if (this.signatureFile.equals(signatureFile)) {
                    if (mView != null) {
                        mView.showFileWasDeletedError(creatorName);
                    }
                }
            }
        }
    }

    /**
     * Final step of the createInitials chain: the same path is passed for both signature
     * arguments, and success hides progress and calls gotoSign.
     */
    @Override
    public void updateSigneeSignature(String signature) {
        final PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        pageProfileInteractor.updateSigneeSignature(signee, signature, signature, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.gotoSign();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showSomeError();
                }
            }
        });
    }
}
