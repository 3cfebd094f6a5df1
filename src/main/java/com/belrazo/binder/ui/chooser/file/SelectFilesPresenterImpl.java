/*
 * Each openFolder replaces the interactor with a fresh one, resets both result lists to null and
 * subscribes to the folder's subfolders and files. showWhenLoaded is a gate that passes once both
 * lists have arrived. A failed subscription becomes an empty list, so the gate still opens and
 * progress is hidden. initialize must come first, since openFolder does nothing without a binder,
 * and onViewCreate starts the first load.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a binder's folders and files for the file chooser, folder by folder, and posts the files
 * picked: an ActionEvent with the list of BinderFile as source, the chooser's arguments, and the
 * arguments' "action_id" as id.
 */
public class SelectFilesPresenterImpl extends MvpPresenterBase<SelectFilesView, BinderObject>
        implements SelectFilesPresenter {
    private static final String TAG = "SelectFilesPresenter";

    /**
     * Set once by initialize; each openFolder builds its interactor over it.
     */
    private BinderObject binder;
    private BinderFileFolderInteractor interactor;
    /**
     * Null means still loading. These are set by the callbacks of the current openFolder.
     */
    private List<BinderFolder> folders;
    private List<BinderFile> files;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    /** The chooser opens at the binder's top level. */
    @Override
    public void onViewCreate(SelectFilesView view) {
        super.onViewCreate(view);
        openFolder(null);
    }

    @Override
    public void cleanup() {
        // The view side is torn down before the interactor is released; folders and files keep
        // their last values.
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void openFolder(BinderFolder folder) {
        if (binder == null) {
            return;
        }
        if (interactor != null) {
            // The previous folder's interactor is released before a new one is made, so only one
            // is alive at a time.
            interactor.cleanup();
        }
        interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binder, null, null);
        // Reset so that the gate waits for the new folder's two results instead of showing a stale
        // list.
        folders = null;
        files = null;
        showProgress();
        interactor.subscribeSubFolders(folder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                folders = result;
                showWhenLoaded();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
                folders = new ArrayList<>();
                showWhenLoaded();
            }
        });
        interactor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                files = result;
                showWhenLoaded();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                files = new ArrayList<>();
                showWhenLoaded();
            }
        });
    }

    /** Both lists are needed before the chooser shows them. */
    private void showWhenLoaded() {
        // If folders arrive first, files is still null and this returns. The files callback then
        // finds both set, hides progress and shows the lists.
        if (folders == null || files == null) {
            return;
        }
        hideProgress();
        if (mView != null) {
            mView.setListItems(folders, files);
        }
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> selectedFiles, Bundle args) {
        List<EntityBase> picked = new ArrayList<>();
        if (selectedFiles != null) {
            for (DecoratedFile file : selectedFiles) {
                // Only entries whose source is a BinderFile are posted and others are dropped. A
                // null or empty selection posts an empty list.
                if (file.getSource() instanceof BinderFile) {
                    picked.add(file.getSource());
                }
            }
        }
        // Without arguments the id is 0. No tag is set here.
        ActionEvent event = new ActionEvent(picked, args != null ? args.getInt("action_id") : 0);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
    }
}
