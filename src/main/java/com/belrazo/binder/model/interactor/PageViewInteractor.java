package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The pages a pager swipes through: the files of one folder of a binder. init binds it to the
 * binder and the callback that hears the files and pages created, updated and deleted there.
 */
public interface PageViewInteractor extends Interactor {
    void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFileFolderCallback callback);

    /** The folder's files in order (null: the top level); later changes go to the callback. */
    void subscribePages(BinderFolder folder, Interactor.Callback<List<EntityBase>> callback);
}
