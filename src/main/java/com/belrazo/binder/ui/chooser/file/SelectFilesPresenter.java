package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

/**
 * What the file chooser asks of its presenter (SelectFilesPresenterImpl), in the binder it is
 * initialized with.
 */
public interface SelectFilesPresenter extends MvpPresenter<SelectFilesView, BinderObject> {
    /** Shows the folder's folders and files (null: the binder's top level). */
    void openFolder(BinderFolder folder);

    /** The files are picked; the answer goes on the bus as the arguments' "action_id". */
    void onFilesSelected(List<DecoratedFile> selectedFiles, Bundle args);
}
