package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.chooser.file.SelectFilesAdapter;

/**
 * The folder chooser's list: the rows of the file chooser (folders, then files, under their
 * headers), without file thumbnails. The chooser opens folders on tap and selects none.
 */
public class SelectFolderAdapter extends SelectFilesAdapter {
    public SelectFolderAdapter(FilesAdapter.OnFileItemClickListener itemClickListener) {
        super(itemClickListener, null);
    }
}
