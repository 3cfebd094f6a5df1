package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What the folder chooser asks of its presenter (SelectFolderPresenterImpl), in the binder it is
 * initialized with.
 */
public interface SelectFolderPresenter extends MvpPresenter<SelectFolderView, BinderObject> {
    void openFolder(BinderFolder folder);

    void createFolder(String name);

    /** The folder shown now is picked; the answer goes on the bus as the arguments' "action_id". */
    void onFolderSelected(UserBinder binder, Bundle args);
}
