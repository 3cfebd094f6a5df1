/*
 * Loads one folder of a binder through a BinderFileFolderInteractor and holds its sub folder and
 * file lists. initialize must run before openFolder or createFolder, since it makes the interactor
 * and registers this object for its change callbacks; cleanup releases it. openFolder clears both
 * lists and subscribes to each, and every answer or change then goes through reload, which passes
 * the current lists, null where not loaded yet, to the view while one is attached. Page changes
 * are not shown here, so those callbacks do nothing.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Keeps the open folder's sub folders and files and hands both to the view whenever either list
 * arrives or changes, or the binder's documents for signing change.
 */
public class FilesPresenterImpl extends MvpPresenterBase<FilesView, BinderObject> implements FilesPresenter,
        BinderFileFolderInteractor.OnBinderFileFolderCallback, BinderFileFolderInteractor.OnSignatureFileCallback {
    private static final String TAG = "FilesPresenterImpl";
    /**
     * Set in initialize and cleared in cleanup; openFolder and createFolder need it set.
     */
    private BinderFileFolderInteractor interactor;
    /**
     * The folder createFolder makes new folders in; null is the top level.
     */
    private BinderFolder currentFolder;
    /**
     * Null from openFolder until the folders subscription answers; change callbacks edit this list
     * in place.
     */
    private List<BinderFolder> folders;
    private List<BinderFile> files;

    @Override
    public void initialize(BinderObject binder) {
        super.initialize(binder);
        interactor = new BinderFileFolderInteractorImpl();
        // This object takes both the folder and file changes and the changes to documents for
        // signing.
        interactor.init(binder, this, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void openFolder(BinderFolder folder) {
        currentFolder = folder;
        // Cleared so the previous folder's lists are neither sent nor edited once another folder
        // is opened.
        folders = null;
        files = null;
        // The two subscriptions answer separately, so the view may first get one list with the
        // other still null, and then both again when the second arrives.
        interactor.subscribeSubFolders(folder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                folders = result;
                reload();
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors are only logged: the list stays null and the view keeps what it shows.
                Log.e(TAG, "subscribeSubFolders: errorCode={}, message={}", errorCode, message);
            }
        });
        interactor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                files = result;
                reload();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles: errorCode={}, message={}", errorCode, message);
            }
        });
        interactor.subscribeSignatureFiles(null); // the view lists the folder's documents for signing: their changes redraw it
    }

    @Override
    public void createFolder(String name) {
        // Progress is hidden on either outcome; on success the view moves into the new folder, on
        // failure the message is shown.
        showProgress();
        interactor.createFolder(name, currentFolder, new Interactor.Callback<BinderFolder>() {
            @Override
            public void onCompleted(BinderFolder folder) {
                hideProgress();
                // mView is null when no view is attached; the folder is then made but not opened.
                if (mView != null) {
                    mView.onFolderCreated(folder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    private void reload() {
        if (mView != null) {
            mView.setListItems(folders, files);
        }
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> created) {
        // Before the list is loaded the new folders are not kept here; the view is redrawn either
        // way.
        if (folders != null) {
            folders.addAll(created);
        }
        reload();
    }

    /** The handles read the store, so an updated item shows its new values when drawn again. */
    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> updated) {
        reload();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> deleted) {
        if (folders != null) {
            // Removal matches entries by the entities' equals.
            folders.removeAll(deleted);
        }
        reload();
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> created) {
        if (files != null) {
            files.addAll(created);
        }
        reload();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> updated) {
        reload();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> deleted) {
        if (files != null) {
            files.removeAll(deleted);
        }
        reload();
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        reload();
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> created) {
        // The view reads the open folder's documents for signing itself, so any change to them
        // only needs a redraw.
        reload();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> updated) {
        reload();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> deleted) {
        reload();
    }

    /**
     * Pages are not listed on this tab, so page changes are ignored.
     */
    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }
}
