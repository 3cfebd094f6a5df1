package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads and follows one folder of a binder at a time for the files tab. A null folder is the
 * binder's top level.
 */
public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {
    void openFolder(BinderFolder folder);

    /** Makes a folder with this name in the open folder. */
    void createFolder(String name);
}
