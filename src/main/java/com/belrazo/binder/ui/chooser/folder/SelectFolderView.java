package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The folder chooser as its presenter drives it (SelectFolderFragment).
 */
public interface SelectFolderView extends MvpView {
    void setListItems(List<BinderFolder> subFolders, List<BinderFile> subFiles);

    /** Shows the folder's content (null: the binder's top level). */
    void loadFiles(BinderFolder folder);

    void navigateTo(BinderFolder folder);

    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder);

    void notifyFolderItemsAdded(List<BinderFolder> latestFolders);
}
