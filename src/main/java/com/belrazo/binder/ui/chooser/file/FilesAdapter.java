package com.belrazo.binder.ui.chooser.file;

import android.view.View;

/**
 * What the file lists share: the listener a file row (FileViewHolder) reports its taps to, and the
 * two ways a list shows its files. The lists themselves are SelectFilesAdapter.
 */
public final class FilesAdapter {
    private FilesAdapter() {
    }

    /** A list of rows, or a grid of tiles. */
    public enum FileViewMode {
        LIST, TILE
    }

    /** Taps on a file row; position and id are the row's. */
    public interface OnFileItemClickListener {
        void onFileCellClick(View view, int position, long id);

        /** The row was checked or unchecked in edit mode. */
        void onFileCellSelected(View view, int position, long id, boolean checked);

        void onFileInfoClick(View view, int position, long id);

        /** The upload in progress on the row was cancelled. */
        void onFileUploadCanceled(View view, int position, long id);

        /** The list-or-tiles switch on the header row. */
        void onViewModeClick(View view, int position, long id);

        void declineSignFile(int position);

        void signFile(int position);
    }
}
