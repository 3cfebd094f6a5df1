/*
 * Runs a MediaStore query in the background and keeps the last cursor it delivered. When the
 * loader starts again it hands that cursor back at once instead of querying again. A new query is
 * forced only when nothing is cached or the content changed while the loader was stopped.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads the pictures on the device (their id and file path), newest first, off the main thread.
 */
public class CursorAsyncTaskLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Each row's columns come in this order: _ID, then DATA.
     */
    static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

    private Cursor cursor;

    public CursorAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void deliverResult(Cursor data) {
        cursor = data;
        // A result that arrives while the loader is stopped is still kept, and is delivered by
        // onStartLoading on the next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels an unfinished query but keeps the cached cursor.
        cancelLoad();
    }
}
