package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The file chooser as its presenter drives it (SelectFilesFragment).
 */
public interface SelectFilesView extends MvpView {
    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    void closeView();
}
