package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The files tab of a conversation: the folders and files of the open folder.
 */
public interface FilesView extends MvpView {
    /** The open folder's content, replacing what is shown. */
    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    /** A new folder was made in the open folder; the view goes into it. */
    void onFolderCreated(BinderFolder folder);
}
