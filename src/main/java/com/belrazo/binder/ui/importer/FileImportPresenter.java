package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * Decides the entries of the "add file" chooser for the screen asking (initialize gets its name:
 * "CHAT", "FILES", "FLOW", "MEET").
 */
public interface FileImportPresenter extends MvpPresenter<FileImportView, String> {
    /** Every entry the user may turn on or off, on or not. */
    List<FileImportEntry> getAvailableEntries();
}
