package com.belrazo.binder.ui.transfer;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * The files a desktop agent offers: its drives, the entries of a folder, and files' thumbnails.
 */
public interface TransferAPI {
    /** The entries under the parent (null: the drives). */
    void listEntries(String parentId, Interactor.Callback<List<TransferFileEntry>> callback);

    /** Fetches the entry's thumbnail; the callback gets its local path. */
    void getThumbnail(String parentId, TransferFileEntry entry, Interactor.Callback<String> callback);

    /** Hands the file to the screen that opened the source, to import it. */
    void importEntry(TransferFileEntry entry);
}
