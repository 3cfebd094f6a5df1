/*
 * Loads one binder, lists the subfolders and files of whichever folder the view opens, creates
 * folders there, and posts the user's final choice on the event bus. initialize must run before
 * onViewCreate: it sets up the interactors and records the binder id. onViewCreate then loads the
 * binder and, on success, opens currentFolder, which is still null (the root) on the first load.
 * openFolder fills two atomic references from separate subscriptions, and each result pushes both
 * lists to the view. cleanup releases the interactors, clears the state and unregisters from the
 * bus.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

public class SelectFolderPresenterImpl extends MvpPresenterBase<SelectFolderView, BinderObject> implements SelectFolderPresenter,
        BinderFileFolderInteractor.OnBinderFileFolderCallback {
    private static final String LOG_TAG = SelectFolderPresenterImpl.class.getSimpleName();
    private BinderFileFolderInteractor fileFolderInteractor; // BinderFileFolderInteractorImpl
    private BinderInteractor binderInteractor; // BinderInteractorImpl
    private String objectId;
    /**
     * Folder being listed, null for the root; used as the parent for createFolder and as the
     * filter for folders reported as created.
     */
    private BinderFolder currentFolder;
    /**
     * Latest results of the two subscriptions made by openFolder; each stays null until its
     * subscription delivers, and both are reset on every openFolder.
     */
    private AtomicReference<List<BinderFolder>> subFolders;
    private AtomicReference<List<BinderFile>> subFiles;

    public SelectFolderPresenterImpl() {
        this.subFolders = new AtomicReference<List<BinderFolder>>();
        this.subFiles = new AtomicReference<List<BinderFile>>();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Each interactor is cleaned up and dropped, so calling again is harmless; afterwards
        // createFolder does nothing.
        if (this.fileFolderInteractor != null) {
            this.fileFolderInteractor.cleanup();
            this.fileFolderInteractor = null;
        }
        if (this.binderInteractor != null) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }
        this.currentFolder = null;
        this.objectId = null;
        this.subFolders.set(null);
        this.subFiles.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void createFolder(String name) {
        // Does nothing before initialize. On success the view's loadFiles opens the new folder, so
        // the user lands inside it; on failure the error is only logged and progress hidden.
        if (this.fileFolderInteractor != null) {
            if (this.mView != null) {
                this.mView.showProgress();
            }
            this.fileFolderInteractor.createFolder(name, this.currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder folder) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.loadFiles(folder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    //=================================================================================
    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> createdList) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> deletedList) {
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> updatedList) {
    }

    /**
     * Folders outside the current folder are removed from the passed list itself, and the view
     * gets that same filtered list, which may now be empty.
     */
    @Override
    public void onBinderFoldersCreated(List<BinderFolder> createdList) {
        if (createdList == null || createdList.isEmpty()) {
            return;
        }
        Iterator<BinderFolder> folderIterator = createdList.iterator();
        while (folderIterator.hasNext()) {
            BinderFolder folder = folderIterator.next();
            if (!isInCurrentFolder(folder)) {
                // Do not display the folder that does not belong to current folder
                folderIterator.remove();
            }
        }
        if (mView != null) {
            mView.notifyFolderItemsAdded(createdList);
        }
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> deletedList) {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> updatedList) {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> createdList) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> deletedList) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> updatedList) {
    }

    /**
     * Requires a non-null bundle holding "action_id". At the root no "BinderFolderVO" entry is
     * added, so a receiver finds that key missing for a root choice.
     */
    @Override
    public void onFolderSelected(UserBinder binder, Bundle args) {
        ActionEvent event = new ActionEvent(binder, args.getInt("action_id"));
        if (this.currentFolder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(this.currentFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }
        event.setArguments(args);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The view gets both the old and the new folder before the new lists load.
        final BinderFolder oldFolder = this.currentFolder;
        this.currentFolder = folder;
        if (this.mView != null) {
            this.mView.navigateTo(folder);
            this.mView.notifyFolderChanged(oldFolder, folder);
        }
        // Clearing both lists keeps the previous folder's entries from being shown with the new
        // folder's results.
        this.subFolders.set(null);
        this.subFiles.set(null);
        // Needs initialize to have run, since fileFolderInteractor is otherwise null; each
        // callback shows whatever the other list holds, possibly null, so the view may fill in two
        // steps.
        this.fileFolderInteractor.subscribeSubFolders(this.currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override // Interactor.Callback
            public void onCompleted(List<BinderFolder> result) {
                subFolders.set(result);
                if (mView != null) {
                    mView.setListItems(subFolders.get(), subFiles.get());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(LOG_TAG, "subscribeSubFolders(), errorCode={}, message={}", errCode, errMsg);
            }
        });
        this.fileFolderInteractor.subscribeSubFiles(this.currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override // Interactor.Callback
            public void onCompleted(List<BinderFile> result) {
                subFiles.set(result);
                if (mView != null) {
                    mView.setListItems(subFolders.get(), subFiles.get());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}", errCode, errMsg);
            }
        });

        // Pushes the current state at once. If neither subscription has delivered yet, this clears
        // the list; if both delivered synchronously, it repeats the full list.
        if (this.mView != null) {
            this.mView.hideProgress();
            this.mView.setListItems(this.subFolders.get(), this.subFiles.get());
        }
    }

    //=================================================================================
    //-- SelectFolderPresenter
    @Override
    public void initialize(BinderObject object) {
        // Only the object id of the passed BinderObject is read here; it is kept for
        // binderInteractor.load in onViewCreate.
        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // This presenter is the callback target, so folder creations reach onBinderFoldersCreated.
        this.fileFolderInteractor.init(object, this, null);
        BusProvider.getInstance().register(this);
        this.binderInteractor = new BinderInteractorImpl();
        this.objectId = object.getObjectId();
    }

    @Override
    public void onViewCreate(SelectFolderView view) {
        super.onViewCreate(view);
        // Progress stays visible until openFolder or a load failure hides it.
        this.mView.showProgress();
        this.binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            public void onBinderDeleted() {
            }

            public void onBinderLoadError(int errCode, String errMsg) {
            }

            public void onBinderLoadFailed(int errCode, String errMsg) {
                Log.e(LOG_TAG, "onBinderLoadFailed(), errorCode={}, message={}", errCode, errMsg);
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            // Opens currentFolder, which is the root on the first load.
            public void onBinderLoadSuccess(boolean loaded) {
                openFolder(currentFolder);
            }

            public void onBinderMemberTyping(BinderMember member, long when) {
            }

            public void onBinderMembersCreated(List<BinderMember> binderMembers) {
            }

            public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
            }

            public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
            }

            public void onBinderThumbnailUpdated() {
            }

            public void onBinderUpToDate() {
            }

            public void onBinderUpToDateFailed(int errCode, String errMsg) {
            }

            public void onBinderUpdated() {
            }

            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
            }
        });
        this.binderInteractor.load(objectId, null);
    }

    //=================================================================================
    // Helper methods, internal
    private boolean isInCurrentFolder(BinderFolder bzFolder) {
        if (bzFolder == null) {
            return false;
        }
        EntityBase object = bzFolder.getParent();
        if (this.currentFolder == object) {
            return true;
        }
        if (object != null && object.equals(this.currentFolder)) {
            return true;
        }
        return false;
    }
}
