package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The chooser of where to add files from.
 */
public interface FileImportView extends MvpView {
    /** The entries to show; the view may sort the list in place. */
    void setListItems(List<FileImportEntry> items);
}
