/*
 * Presenter for the detail screen of a single file flow item, keyed on the file held in
 * mBaseObject. File and page change callbacks are matched against that file's id and turned into a
 * refresh or delete notification on the view, while folder and order callbacks are ignored. share
 * requests a public view url for the file's original resource and, on success, keeps that resource
 * in pendingResource. Bus events then copy the file into a chosen folder (id 119) or email the
 * stored link (id 112), and the email path clears pendingResource once its request completes or
 * fails.
 */
package com.belrazo.binder.ui.flow.file;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FileFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderFile> {
    public static final String TAG = "FileFlowDetailsPresenterImpl";
    // resource whose public view url was fetched last, used when emailing the link
    private BinderResource pendingResource = null;

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");
        for (BinderFile binderFile : files) {
            if (TextUtils.equals(binderFile.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");
        for (BinderFile binderFile : files) {
            if (TextUtils.equals(binderFile.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder parentFolder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    /**
     * Folder changes are not acted on here; all three folder callbacks are empty.
     */
    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (BinderPage binderPage : pages) {
            EntityBase binderFile = binderPage.getFile();
            if (binderFile == null) {
                continue;
            }
            if (TextUtils.equals(binderFile.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (BinderPage binderPage : pages) {
            EntityBase binderFile = binderPage.getFile();
            if (binderFile == null) {
                continue;
            }
            if (TextUtils.equals(binderFile.getId(), mBaseObject.getId())) {
                if (mView != null) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();
        if (mBaseObject != null) {
            BinderFolder parent = mBaseObject.getParent();
            mFileInteractor.subscribeSubFiles(parent, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    @Override
    public void share(final BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        // If a file has no original resource, its first page is shared instead and no url request
        // is made.
        final BinderResource resource = file.getOriginalResource();
        if (resource == null) {
            Log.w(TAG, "No original resource found!");
            sharePage(file.getFirstPage());
            return;
        }

        // Progress is shown before the asynchronous request, and both callbacks hide it again, but
        // only while a view is attached.
        if (mView != null) {
            mView.showProgress();
        }
        mBinderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String url, String type, String name) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestSuccess(file, url, type, name);
                }
                // The resource is stored even when the view has detached, so a later email event
                // (id 112) can still send its link.
                pendingResource = resource;
            }
        });
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only event ids 119 and 112 are handled; any other id falls through and does nothing.
        switch (event.getId()) {
            case 119:
                Bundle args = event.getArguments();
                int where = args.getInt("action_module");
                // The copy runs only when action_module is 4. If no BinderFolderVO was wrapped in
                // the arguments, toFolder stays null and is passed to copyFiles as null.
                if (where == 4) {
                    BinderFolderVO parent = (BinderFolderVO) Parcels.unwrap(args.getParcelable("BinderFolderVO"));
                    BinderFolder toFolder = null;
                    if (parent != null) {
                        toFolder = parent.toBinderFolder();
                    }
                    // The event source must be the UserBinder being copied from; a null source
                    // ends handling, and a source of another type fails the cast.
                    UserBinder fromBinder = (UserBinder) event.getSource();
                    if (fromBinder == null) {
                        return;
                    }

                    if (mBaseObject != null && mFileInteractor != null) {
                        List<BinderFile> files = new ArrayList<>();
                        files.add(mBaseObject);
                        showProgress();
                        // A feature flag sets the suppress argument of copyFiles, and the file is
                        // copied as a one-element list.
                        boolean suppressFiled = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                        // Both outcomes only hide progress; the list of copied files is not used.
                        mFileInteractor.copyFiles(files, fromBinder, toFolder, suppressFiled, false, null, new Interactor.Callback<List<BinderFile>>() {

                            @Override
                            public void onCompleted(List<BinderFile> resultObject) {
                                hideProgress();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                                hideProgress();
                            }

                        });
                    }
                }
                break;
            case 112: {
                Bundle bundle = event.getArguments();
                // Each ContactInfo in the event source becomes one address string; a null source
                // yields an empty recipient list.
                int fromWhere = bundle.getInt("email_public_link_type");
                List<ContactInfo> emails = (List<ContactInfo>) event.getSource();
                String fileName = bundle.getString("email_public_link_url");
                List<String> selectedEmails = new ArrayList<>();
                if (emails != null) {
                    for (ContactInfo v : emails) {
                        selectedEmails.add(v.getEmail());
                    }
                }
                // Only link type 2 sends an email, and it needs a pendingResource from an earlier
                // successful share; otherwise nothing is sent.
                if (fromWhere == 2) {
                    // send share url by email
                    if (pendingResource == null) {
                        return;
                    }
                    // A new BinderInteractorImpl, initialized with null, handles this request
                    // instead of mBinderInteractor.
                    BinderInteractor binderInteractorImpl = new BinderInteractorImpl();
                    binderInteractorImpl.init(null);
                    binderInteractorImpl.emailPublicViewUrl(pendingResource, selectedEmails, null, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void resultObject) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            // pendingResource is cleared on success and on error alike, so sending
                            // another email requires a new successful share.
                            pendingResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            pendingResource = null;
                        }
                    });
                }
                break;
            }
        }
    }
}
