package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

/**
 * A cloud storage the embedding app offers as a source of files. The add-file entries it adds to
 * the pickers carry ids the built-in entries do not use; picking one hands that id to the
 * provider, with "downloads" (the folder to download to), "REQUEST_FROM" (the screen asking:
 * "CHAT", "FILES" or "FLOW"), "flattened" and, from the files tab, "BinderFolderVO".
 */
public interface CloudStorageServiceProvider {
    void startFileChooser(Context context, int entryId, Bundle params);
}
